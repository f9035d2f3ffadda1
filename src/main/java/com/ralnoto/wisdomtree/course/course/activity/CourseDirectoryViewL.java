/*
 * Builds the landscape control overlay for course video playback. It inflates one layout and wires
 * top and bottom bars, a seek bar, a barrage input, a rate list and a grid of lesson tiles,
 * forwarding every user action to an OnViewLListener instead of acting on any player itself. The
 * host pushes state in through setters (progress, duration, names, play icon, barrage state) and
 * reads back edit focus, panel visibility and tags. The rate and lesson panels are popups whose
 * margins are taken from the bars' measured heights.
 */
package com.ralnoto.wisdomtree.course.course.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CourseDirectoryViewL implements View.OnClickListener {
	private Context con;
	private View v;
	private LinearLayout topLayoutL, rateLayoutL, bottomLayoutL;
	private RelativeLayout lessonLayoutL;
	private ImageView leftBtnL, scaleViewL, playBtnL, nextBtnL;
	private TextView nameL, rateL, curNameL, curTimeL, totalTimeL, sendBtnL;
	private ScrollView rateScrollLayoutL, scrollLayoutL;
	private SeekBar seekBarL;
	private EditText sendContentL;
	private View barrageBtnL;
	/**
	 * The last map given to initRateView(Map); its keys go back to the listener as strings.
	 */
	public Map<Integer, String> rateMaps;
	private OnViewLListener onViewLListener;
	/**
	 * Follows the barrage input's focus, so the host can tell when the user is typing.
	 */
	private boolean isEdit = false;
	/**
	 * Maps codes held as strings to display labels; only codes present here get a row in
	 * initRateView(Object[]).
	 */
	public HashMap<String, String> rateType;
	private TextView lastLessonName;
	/**
	 * Indexed by position in the list given to initLessonLayout, not by tile order; entries for
	 * non-video items stay null.
	 */
	private TextView[] lessonNames;
	private View[] lessonStates;

	/**
	 * onSeekBarL reports stage 1 on touch start, 2 on every progress change (including
	 * programmatic ones from setProgress), and 3 on release.
	 */
	public interface OnViewLListener {
		void onViewClickL(View view);

		void onSetRateL(String rate);

		void onLessonclickL(CourseDirInfo cdi);

		void onSeekBarL(int progress, int state);
	}

	public CourseDirectoryViewL(Context con, OnViewLListener onViewLListener) {
		this.con = con;
		this.onViewLListener = onViewLListener;
		v = View.inflate(con, R.layout.activity_course_directory_viewl, null);
		rateType = new HashMap<String, String>();
		rateType.put("13", "高清");
		rateType.put("21", "标清");
		rateType.put("22", "超清");
		initView();
	}

	public View getView() {
		return v;
	}

	/**
	 * The barrage tag starts as "false" so getBarrageState has a value before setBarrageState is
	 * ever called.
	 */
	private void initView() {
		topLayoutL = (LinearLayout) v.findViewById(R.id.topLayoutL);
		leftBtnL = (ImageView) v.findViewById(R.id.leftBtnL);
		nameL = (TextView) v.findViewById(R.id.nameL);
		rateL = (TextView) v.findViewById(R.id.rateL);
		rateL.setVisibility(View.GONE);
		curNameL = (TextView) v.findViewById(R.id.curNameL);
		scaleViewL = (ImageView) v.findViewById(R.id.scaleViewL);
		bottomLayoutL = (LinearLayout) v.findViewById(R.id.bottomLayoutL);
		seekBarL = (SeekBar) v.findViewById(R.id.seekBarL);
		curTimeL = (TextView) v.findViewById(R.id.curTimeL);
		totalTimeL = (TextView) v.findViewById(R.id.totalTimeL);
		playBtnL = (ImageView) v.findViewById(R.id.playBtnL);
		nextBtnL = (ImageView) v.findViewById(R.id.nextBtnL);
		sendContentL = (EditText) v.findViewById(R.id.sendContentL);
		sendBtnL = (TextView) v.findViewById(R.id.sendBtnL);
		barrageBtnL = v.findViewById(R.id.barrageBtnL);
		rateScrollLayoutL = (ScrollView) v.findViewById(R.id.rateScrollLayoutL);
		rateLayoutL = (LinearLayout) v.findViewById(R.id.rateLayoutL);
		scrollLayoutL = (ScrollView) v.findViewById(R.id.scrollLayoutL);
		lessonLayoutL = (RelativeLayout) v.findViewById(R.id.lessonLayoutL);
		seekBarL.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				onViewLListener.onSeekBarL(seekBar.getProgress(), 3);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				onViewLListener.onSeekBarL(seekBar.getProgress(), 1);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				onViewLListener.onSeekBarL(seekBar.getProgress(), 2);
			}
		});
		topLayoutL.setOnClickListener(this);
		leftBtnL.setOnClickListener(this);
		curNameL.setOnClickListener(this);
		scaleViewL.setOnClickListener(this);
		bottomLayoutL.setOnClickListener(this);
		playBtnL.setOnClickListener(this);
		sendContentL.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				isEdit = hasFocus;
			}
		});
		nextBtnL.setOnClickListener(this);
		nextBtnL.setVisibility(View.GONE);
		sendBtnL.setOnClickListener(this);
		barrageBtnL.setOnClickListener(this);
		barrageBtnL.setTag("false");
		scrollLayoutL.setVisibility(View.GONE);
		rateScrollLayoutL.setVisibility(View.GONE);
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Builds tiles only while the container is empty, so later calls do nothing once any tile
	 * exists. Only video items become tiles, three per row, with ids from 100 up. The tile at
	 * video position k is placed below id k-3 and right of id k-1. E.g. the fifth tile (k=4, id
	 * 104) goes below 101 and right of 103.
	 */
	public void initLessonLayout(ArrayList<CourseDirInfo> cdis, int index) {
		if (lessonLayoutL.getChildCount() <= 0) {
			lessonNames = new TextView[cdis.size()];
			lessonStates = new View[cdis.size()];
			int isVideoIndex = 0;
			int id = 100;
			// Each tile is a ninth of sHeight wide.
			int w = (AbleApplication.sHeight / 9);
			for (int i = 0; i < cdis.size(); i++) {
				final CourseDirInfo cdi = cdis.get(i);
				if (cdi.isVideo) {
					View item = View.inflate(con, R.layout.activity_course_directory_viewl_lesson, null);
					item.setId(id);
					lessonNames[i] = (TextView) item.findViewById(R.id.lessonName);
					lessonStates[i] = item.findViewById(R.id.lessonState);
					lessonNames[i].setText(cdi.txtNum);
					// Highlights the tile whose dIndex equals index and remembers it, so
					// updateLessonName can clear it later.
					if (cdi.dIndex == index) {
						lessonNames[i].setTextColor(con.getResources().getColor(R.color.course_text));
						lastLessonName = lessonNames[i];
					}
					if (cdi.learnState == 1) {
						lessonStates[i].setVisibility(View.VISIBLE);
					}
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);
					if (isVideoIndex > 2) {
						param.topMargin = 1;
						param.addRule(RelativeLayout.BELOW, id - 3);
					}
					if (isVideoIndex % 3 != 0) {
						param.leftMargin = 1;
						param.addRule(RelativeLayout.RIGHT_OF, id - 1);
					}
					item.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping a tile reports its item and closes the lesson panel.
							onViewLListener.onLessonclickL(cdi);
							showLessonLayout(false);
						}
					});
					lessonLayoutL.addView(item, param);
					isVideoIndex++;
					id++;
				}
			}
		}
	}

	public void setCurNameLEnable(boolean isEnabled) {
		curNameL.setEnabled(isEnabled);
	}

	public int getLessonLayout() {
		return scrollLayoutL.getVisibility();
	}

	public void showLessonLayout(boolean isShow) {
		if (isShow) {
			scrollLayoutL.setVisibility(View.VISIBLE);
		} else {
			scrollLayoutL.setVisibility(View.GONE);
		}
	}

	public boolean isShowView() {
		return topLayoutL.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hiding also closes both popups; showing does not reopen them.
	 */
	public void showView(boolean isShow) {
		if (isShow) {
			topLayoutL.setVisibility(View.VISIBLE);
			bottomLayoutL.setVisibility(View.VISIBLE);
		} else {
			topLayoutL.setVisibility(View.GONE);
			bottomLayoutL.setVisibility(View.GONE);
			showRatePop(false);
			showLessonLayout(false);
		}
	}

	public void setText(String content) {
		sendContentL.setText(content);
	}

	public void setTextColor(int color) {
		sendBtnL.setTextColor(color);
	}

	public String getText() {
		return sendContentL.getText().toString();
	}

	/**
	 * Yields "true" or "false", as set by setBarrageState or initView.
	 */
	public String getBarrageState() {
		return barrageBtnL.getTag().toString();
	}

	public void setBarrageState(boolean isSetState) {
		if (isSetState) {
			barrageBtnL.setBackgroundResource(R.drawable.video_barrage_open);
			barrageBtnL.setTag("true");
		} else {
			barrageBtnL.setBackgroundResource(R.drawable.video_barrage_close);
			barrageBtnL.setTag("false");
		}
	}

	public void setVideoSize(String totaltime, int timeSize) {
		totalTimeL.setText(totaltime);
		seekBarL.setMax(timeSize);
	}

	public int getMax() {
		return seekBarL.getMax();
	}

	public void setSecondPro(int pro) {
		seekBarL.setSecondaryProgress(pro);
	}

	public void setPlayBtnImg(int state) {
		playBtnL.setImageResource(state);
	}

	/**
	 * Through the seek bar listener this also fires onSeekBarL with stage 2.
	 */
	public void setProgress(int progress) {
		seekBarL.setProgress(progress);
		curTimeL.setText(FileUtil.formatTime(progress, true));
	}

	/**
	 * Only rates found as keys in rateType get a row; the keys are strings, so only String
	 * elements can match. The label then prefers 13, then 21, then 22, found by substring search
	 * on the comma-joined list, e.g. "21,22," picks 21; with no match the 13 label is used. A null
	 * or empty array only clears the list.
	 */
	public void initRateView(Object[] rates) {
		rateLayoutL.removeAllViews();
		if (rates != null && rates.length > 0) {
			String tem = "";
			for (final Object rate : rates) {
				if (rateType.containsKey(rate)) {
					tem += rate.toString() + ",";
					View v = View.inflate(con, R.layout.activity_course_directory_viewl_rate, null);
					TextView rateName = (TextView) v.findViewById(R.id.rateName);
					rateName.setText(rateType.get(rate));
					rateName.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							rateL.setText(rateType.get(rate));
							onViewLListener.onSetRateL(rate.toString());
							showRatePop(false);
						}
					});
					rateLayoutL.addView(v);
				}
			}
			if (tem.contains("13")) {
				rateL.setText(rateType.get("13"));
			} else {
				if (tem.contains("21")) {
					rateL.setText(rateType.get("21"));
				} else {
					if (tem.contains("22")) {
						rateL.setText(rateType.get("22"));
					} else {
						rateL.setText(rateType.get("13"));
					}
				}
			}
		}
	}

	/**
	 * Lists every entry unfiltered, in the map's key order; the label changes only when a row is
	 * tapped, which sends that key's string form.
	 */
	public void initRateView(Map<Integer, String> rates) {
		rateMaps = rates;
		rateLayoutL.removeAllViews();
		if (rateMaps != null && rateMaps.size() > 0) {
			final Object[] keys = rateMaps.keySet().toArray();
			for (int i = 0; i < keys.length; i++) {
				final int indexI = i;
				final String ratename = rateMaps.get(keys[indexI]);
				View v = View.inflate(con, R.layout.activity_course_directory_viewl_rate, null);
				TextView rateName = (TextView) v.findViewById(R.id.rateName);
				rateName.setText(ratename);
				rateName.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						rateL.setText(ratename);
						onViewLListener.onSetRateL(keys[indexI].toString());
						showRatePop(false);
					}
				});
				rateLayoutL.addView(v);
			}
		}
	}

	public void setNoBarrage(int color) {
		sendContentL.setEnabled(false);
		sendContentL.setHintTextColor(color);
		sendBtnL.setEnabled(false);
		sendBtnL.setTextColor(color);
	}

	public int getRateLayout() {
		return rateScrollLayoutL.getVisibility();
	}

	/**
	 * Does nothing while the rate list has no rows, so the popup never opens empty.
	 */
	public void showRatePop(boolean isShow) {
		if (rateLayoutL.getChildCount() > 0) {
			if (isShow) {
				rateScrollLayoutL.setVisibility(View.VISIBLE);
			} else {
				rateScrollLayoutL.setVisibility(View.GONE);
			}
		}
	}

	public void setRateLayoutTag(int left) {
		rateLayoutL.setTag(left);
	}

	/**
	 * Gives -1 when no tag is set; the tag must be an int, as stored by setRateLayoutTag, or
	 * parseInt throws.
	 */
	public int getRateLayoutTag() {
		return (rateLayoutL != null && rateLayoutL.getTag() != null) ? Integer.parseInt(rateLayoutL.getTag().toString()) : -1;
	}

	public void setCourseName(String title) {
		nameL.setText(title);
	}

	public void setLessonName(String title) {
		curNameL.setText(title);
	}

	/**
	 * Resets the previous highlight to grey, then highlights the new position. An out-of-range or
	 * non-video position only resets; position must not be negative.
	 */
	public void updateLessonName(int position) {
		if (lastLessonName != null) {
			lastLessonName.setTextColor(Color.parseColor("#FF999999"));
		}
		if (lessonNames != null && position < lessonNames.length && lessonNames[position] != null && con != null) {
			lessonNames[position].setTextColor(Color.parseColor("#17B592"));
			lessonNames[position].setTextColor(con.getResources().getColor(R.color.course_text));
			lastLessonName = lessonNames[position];
		}
	}

	/**
	 * There is no bounds check here, unlike updateLessonName, so position must be a valid index.
	 */
	public void updateLessonState(int position) {
		if (lessonStates != null && lessonStates[position] != null) {
			lessonStates[position].setVisibility(View.VISIBLE);
		}
	}

	public void hideLocal() {
		rateL.setVisibility(View.GONE);
		sendContentL.setVisibility(View.GONE);
		sendBtnL.setVisibility(View.GONE);
		barrageBtnL.setVisibility(View.GONE);
		rateScrollLayoutL.setVisibility(View.GONE);
	}

	/**
	 * Every click listener registered in initView routes here, so the host tells the controls
	 * apart by the view passed in.
	 */
	@Override
	public void onClick(View v) {
		onViewLListener.onViewClickL(v);
	}

	/**
	 * Runs once, with the "true" tag marking it done. The margins come from the bars' current
	 * heights, which are 0 before layout, so call this after the view has been measured.
	 */
	public void initLessonLayout() {
		if (scrollLayoutL.getTag() == null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scrollLayoutL.getLayoutParams();
			lp.topMargin = topLayoutL.getHeight();
			lp.bottomMargin = bottomLayoutL.getHeight();
			scrollLayoutL.setLayoutParams(lp);
			scrollLayoutL.setTag("true");
		}
	}

	/**
	 * The first call sets the top, bottom and left margins and stores left as the tag. Later calls
	 * only reset the left margin when left differs from the stored tag. The margin always comes
	 * from rateL.getLeft(); the argument only decides whether to update.
	 */
	public void initRateLayout(int left) {
		if (rateScrollLayoutL.getTag() == null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rateScrollLayoutL.getLayoutParams();
			lp.topMargin = topLayoutL.getHeight();
			lp.bottomMargin = bottomLayoutL.getHeight();
			lp.leftMargin = rateL.getLeft();
			rateScrollLayoutL.setLayoutParams(lp);
			rateScrollLayoutL.setTag(left);
		} else {
			int tag = Integer.parseInt(rateScrollLayoutL.getTag().toString());
			if (tag != left) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rateScrollLayoutL.getLayoutParams();
				lp.leftMargin = rateL.getLeft();
				rateScrollLayoutL.setLayoutParams(lp);
			}
		}

	}

}
