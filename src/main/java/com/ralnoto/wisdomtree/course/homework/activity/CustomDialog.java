/*
 * Builds a modal dialog with a title, one or more messages, a positive button and an optional
 * negative button, and can run a countdown that keeps the positive button disabled. The public
 * show methods fill the views and open the dialog. When a countdown is requested, a Handler built
 * on this object receives message 1 once a second, relabels the positive button with the seconds
 * left and reschedules itself until the count runs out. The fields remainTime and excuteTime are
 * shared by the click handler, startThread and handleMessage, and together decide whether the
 * chain of timed messages continues.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

public class CustomDialog extends Dialog implements View.OnClickListener, Handler.Callback {

	private View layout;
	private TextView title;
	private LinearLayout msgContainer;
	private ScrollView scrollLayout;
	private TextView positiveButton;
	private TextView negativeButton;

	private View.OnClickListener positiveListener, negativeListener;

	/**
	 * True while a countdown chain is pending; startThread checks it so a second call does not
	 * start a parallel chain.
	 */
	private boolean excuteTime;
	private int showTime = 10;
	public int remainTime;
	private Handler handler;
	/**
	 * Value 100 switches the button labels to the alternate wording; value 0 hides the negative
	 * button in the full show method.
	 */
	private int action;
	/**
	 * Height in pixels of the message scroll area when several messages are shown, converted from
	 * 200 dp.
	 */
	private int with;

	public void setAction(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}

	public Object getTag() {
		return positiveButton.getTag();
	}

	public CustomDialog(Context context) {
		super(context, R.style.Dialog);
		with = DisplayUtil.dip2px(context, 200);
		initView();
	}

	/**
	 * Shows the supplied view as the whole content; initView is not called on this path.
	 */
	public CustomDialog(Context context, View v) {
		super(context, R.style.Dialog);
		addContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	public CustomDialog initView() {
		handler = new Handler(this);
		layout = View.inflate(getContext(), R.layout.custom_dialog, null);
		title = (TextView) layout.findViewById(R.id.tv_title);
		msgContainer = (LinearLayout) layout.findViewById(R.id.msgContainer);
		scrollLayout = (ScrollView) layout.findViewById(R.id.scrollLayout);
		positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
		positiveButton.setOnClickListener(this);
		negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
		negativeButton.setOnClickListener(this);
		// Dialog width is five sevenths of the screen width, e.g. 1080 px gives 771 px with
		// integer division.
		addContentView(layout, new ViewGroup.LayoutParams(
				getScreenWidth() * 5 / 7, ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public CustomDialog setBackgroundColor(int color) {
		// Reuses the layout's existing GradientDrawable so its shape is kept; only when there is
		// no background is a new one with corner radius 20 created.
		GradientDrawable shape = (GradientDrawable) layout.getBackground();
		if (shape == null) {
			shape = new GradientDrawable();
			shape.setCornerRadius(20);
		}
		shape.setColor(color);
		layout.setBackgroundDrawable(shape);
		return this;
	}

	public CustomDialog setTitle(String title) {
		this.title.setText(title);
		return this;
	}

	public CustomDialog setMessage(CharSequence... msgs) {
		// An empty array leaves the current messages unchanged.
		if (msgs.length > 0) {
			if (msgs.length > 1) {
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT, with);
				scrollLayout.setLayoutParams(params);
			} else {
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				scrollLayout.setLayoutParams(params);
			}
			msgContainer.removeAllViews();
			if (msgs.length == 1) {
				if (msgs[0] != null) {
					msgContainer.addView(createItemView(0, msgs[0]));
				}
			} else {
				// Numbering skips null entries, so {a, null, b} becomes items 1 and 2; index 0 is
				// kept for the single-message layout.
				int index = 1;
				for (CharSequence msg : msgs) {
					if (msg != null) {
						msgContainer.addView(createItemView(index, msg));
						index++;
					}
				}
			}
		}
		return this;
	}

	private View createItemView(int index, CharSequence msg) {
		View view = View.inflate(getContext(),
				R.layout.custom_dialog_message_item, null);
		TextView mark = (TextView) view.findViewById(R.id.mark);
		TextView tvCount = (TextView) view.findViewById(R.id.content);
		tvCount.setTextColor(getContext().getResources().getColor(
				R.color.text_color6));
		mark.setTextColor(getContext().getResources().getColor(
				R.color.text_color6));
		// Index 0 means a lone message: no number mark, centered text and a 40 dp minimum height.
		if (index == 0) {
			mark.setVisibility(View.GONE);
			tvCount.setGravity(Gravity.CENTER);
			tvCount.setMinHeight(DisplayUtil.dip2px(getContext(), 40));
			tvCount.setText(msg);
		} else {
			mark.setText(index + "、");
			tvCount.setText(msg);
		}
		return view;
	}

	public CustomDialog setView(View view) {
		return this;
	}

	public void hiddenNegativeButton() {
		negativeButton.setVisibility(View.GONE);
	}

	public void showNegativeButton() {
		negativeButton.setVisibility(View.VISIBLE);
	}

	public CustomDialog setPositiveButtonText(String text) {
		positiveButton.setText(text);
		return this;
	}

	public CustomDialog setPositiveButtonTextColor(int color) {
		positiveButton.setTextColor(color);
		return this;
	}

	public CustomDialog setOnPositiveButtonClickListener(
			View.OnClickListener listener) {
		this.positiveListener = listener;
		return this;
	}

	public CustomDialog setOnNegativeButtonClickListener(
			View.OnClickListener listener) {
		this.negativeListener = listener;
		return this;
	}

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public void startThread(int second) {
		// Counts below 3 seconds are raised to 3; the count is reset even when a chain is already
		// running.
		if (second < 3) {
			remainTime = 3;
		} else {
			remainTime = second;
		}
		if (!excuteTime) {
			excuteTime = true;
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.positiveButton) {
			// Dismisses before calling the listener, so the listener runs with the dialog already
			// closed.
			dismiss();
			if (positiveListener != null) {
				positiveListener.onClick(v);
			}

		} else if (v.getId() == R.id.negativeButton) {
			if (negativeListener != null) {
				negativeListener.onClick(v);
			}
			// Stops the countdown and restores the plain enabled label, which also clears
			// excuteTime so a later show can start a new count.
			remainTime=-1;
			handler.removeMessages(1);
			setPositiveButton(0);
			dismiss();

		}
	}

	/**
	 * Positive counts show the seconds and disable the button; zero restores the enabled label and
	 * ends the countdown state; negative values change nothing.
	 */
	private void setPositiveButton(int remainTime) {
		if (remainTime > 0) {
			if (otherMsg()) {
				positiveButton.setText("我知道了（" + remainTime + "s）");
			} else {
				positiveButton.setText("确定（" + remainTime + "s）");
			}
			positiveButton.setClickable(false);
			positiveButton.setTextColor(getContext().getResources().getColor(
					R.color.text_color9));
		} else if (remainTime == 0) {
			excuteTime = false;
			if (otherMsg()) {
				positiveButton.setText("我知道了");
			} else {
				positiveButton.setText("确定");
			}
			positiveButton.setClickable(true);
			positiveButton.setTextColor(getContext().getResources().getColor(
					R.color.green));

		}
	}

	private boolean otherMsg() {
		return action == 100;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public void show(String title, int action, final Object tag,
					 boolean isStartTime, CharSequence... msgs) {
		if (!isShowing()) {
			this.action = action;
			positiveButton.setTag(tag);
			// The negative button appears only when both a tag and a nonzero action are given.
			if (tag == null || this.action == 0) {
				hiddenNegativeButton();
			} else {
				showNegativeButton();
			}
			setTitle(title);
			setMessage(msgs);
			if (isStartTime) {
				show(showTime);
			} else {
				super.show();
			}
		}
	}

	private void show(int time) {
		if (otherMsg()) {
			positiveButton.setText("我知道了（" + time + "s）");
		} else {
			positiveButton.setText("确定（" + time + "s）");
		}
		startThread(time);
		super.show();
	}

	public void show(String title, final CharSequence... msgs) {
		show(title, 0, null, false, msgs);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 1) {
			// Trace for 3: ticks show 3, 2 and 1 disabled, then 0 re-enables the button and clears
			// excuteTime; the count drops to -1 and one further tick does nothing, ending the
			// chain.
			if (remainTime >= 0 && excuteTime) {
				setPositiveButton(remainTime);
				if (remainTime >= 0) {
					remainTime--;
					handler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}
}
