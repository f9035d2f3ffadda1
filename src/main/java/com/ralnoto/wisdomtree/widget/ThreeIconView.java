/*
 * Inflates a toggle image and three icon views into this layout, then shows or hides the icons
 * with a scale animation each time the toggle is clicked. The icons start scaled to zero and
 * unclickable, and the isSelected flag tracks whether they are expanded. When expanding, the biji
 * icon is always shown, while the jianminake and ziliao icons are shown only if hasJmk and hasZl
 * are true. Clicks on the icons are forwarded to listeners set through the setters. Clicks on the
 * toggle also go to an optional select listener.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnoto.wisdomtree.R;

public class ThreeIconView extends RelativeLayout implements View.OnClickListener {
	private View mBiji;
	private View mZiliao;
	private View mJianmianke;
	private ImageView mSelect;

	/**
	 * Starts false to match the collapsed state set by initIcon, and each toggle click flips it.
	 */
	private boolean isSelected;
	/**
	 * Read only when expanding, so changing it while the icons are expanded has no effect until
	 * the next toggle.
	 */
	public boolean hasJmk = true;
	public boolean hasZl = true;

	private View.OnClickListener BjListner;
	private View.OnClickListener JmkListner;
	private View.OnClickListener ZlListner;
	private View.OnClickListener SelectListner;

	public ThreeIconView(Context context) {
		this(context, null);
	}

	public ThreeIconView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ThreeIconView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Passing attachToRoot true makes the inflated views children of this layout, and the returned
	 * view is this layout itself.
	 */
	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.layout_three_icon, this, true);
		mBiji = view.findViewById(R.id.biji);
		mZiliao = view.findViewById(R.id.ziliao);
		mJianmianke = view.findViewById(R.id.jianminake);
		mSelect = (ImageView) view.findViewById(R.id.select);
		mSelect.setOnClickListener(this);
		mBiji.setOnClickListener(this);
		mZiliao.setOnClickListener(this);
		mJianmianke.setOnClickListener(this);

		// Must run after the listeners are set, because setOnClickListener makes a view clickable
		// again and the hidden icons would then receive taps.
		initIcon(mBiji);
		initIcon(mJianmianke);
		initIcon(mZiliao);

	}

	/**
	 * Scale zero hides the icon while leaving its visibility unchanged, so it still keeps its
	 * space in the layout.
	 */
	private static void initIcon(View v) {
		v.setScaleX(0);
		v.setScaleY(0);
		v.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select:
			// Collapsing hides all three icons, including any that were never shown because their
			// flag was false.
			if (isSelected) {
				isSelected = false;
				mSelect.setImageResource(R.drawable.nor);
				animationGone(mBiji);
				animationGone(mZiliao);
				animationGone(mJianmianke);
			} else {
				isSelected = true;
				mSelect.setImageResource(R.drawable.sel);
				animationShow(mBiji);
				if (hasJmk) {
					animationShow(mJianmianke);
				}
				if (hasZl) {
					animationShow(mZiliao);
				}
			}
			// Called after the animations have started and the toggle image has been swapped.
			if (SelectListner != null) {
				SelectListner.onClick(v);
			}
			break;

		case R.id.biji:
			BjListner.onClick(v);
			break;
		case R.id.jianminake:
			JmkListner.onClick(v);
			break;
		case R.id.ziliao:
			ZlListner.onClick(v);
			break;

		default:
			break;
		}
	}

	/**
	 * OvershootInterpolator scales past 1 and then settles back over 300 ms. Clickability is
	 * restored at once, not when the animation ends.
	 */
	private void animationShow(View v) {
		ViewCompat.animate(v).scaleX(1f)
				.setInterpolator(new OvershootInterpolator()).alpha(1f)
				.setDuration(300).start();

		ViewCompat.animate(v).scaleY(1f)
				.setInterpolator(new OvershootInterpolator()).alpha(1f)
				.setDuration(300).start();
		v.setClickable(true);
	}

	private void animationGone(View v) {
		ViewCompat.animate(v).scaleX(0f).alphaBy(0).setDuration(300).start();
		ViewCompat.animate(v).scaleY(0f).alphaBy(0).setDuration(300).start();
		v.setClickable(false);
	}

	public void setOnBjClickListener(View.OnClickListener lisner) {
		BjListner = lisner;
	}

	public void setOnJmkClickListener(View.OnClickListener lisner) {
		JmkListner = lisner;
	}

	public void setOnZlClickListener(View.OnClickListener lisner) {
		ZlListner = lisner;
	}

	public void setOnSelectClickListener(View.OnClickListener lisner) {
		SelectListner = lisner;
	}

	/**
	 * Animates the ziliao icon in whatever the toggle state is, and sets hasZl so that later
	 * expands include it.
	 */
	public void setZlShow() {
		animationShow(mZiliao);
		hasZl = true;
	}
}
