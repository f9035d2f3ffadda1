/*
 * Adapter that binds TalkUtils messages to compact pop-up rows reading "name: content", with a
 * head image and an optional hand button. The head is loaded with this adapter as the image
 * listener. When loading finishes or fails, the view is redrawn through FileUtil.getImageCircle,
 * with head_default given as the fallback resource. The hand button follows the same role and mute
 * rules as the full talk adapter and forwards clicks, with the tagged message, to
 * OnLiveClickListener.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.livecourse.utils.TalkUtils;
import com.ralnoto.wisdomtree.utils.FileUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class LiveCourseTalkPopAdapter extends BaseAdapter implements
		ImageLoadingListener, OnClickListener {
	private ArrayList<TalkUtils> list;
	private Context ctx;
	private OnLiveClickListener listener;

	private int roleflag;
	private int converType;

	public LiveCourseTalkPopAdapter(Context ctx, ArrayList<TalkUtils> list,
			int converType, int roleflag) {
		super();
		this.list = list;
		this.ctx = ctx;
		this.roleflag = roleflag;
		this.converType = converType;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		TalkUtils tk = list.get(position);
		if (view == null) {
			view = View.inflate(ctx, R.layout.item_livecourse_talk_pop, null);
		}
		view.setTag(tk);
		TextView content = (TextView) view.findViewById(R.id.content);
		ImageView head = (ImageView) view.findViewById(R.id.head);
		Button hand = (Button) view.findViewById(R.id.hand);
		hand.setTag(tk);
		// Unlike the full talk row, the class name is left out: "Li: hello".
		content.setText(tk.realName + ": " + tk.content);
		// Passing this as the listener lets onLoadingComplete and onLoadingFailed replace whatever
		// the loader would draw.
		AbleApplication.iLoader.displayImage(tk.fullHeadPicPath, head, this);

		// roleflag 2 shows the button. A converType other than 2 also sets its background from
		// isShutupTmp: "1" shows ban, anything else shows the hand.
		if (roleflag == 2) {
			if (converType != 2) {
				if ("1".equals(tk.isShutupTmp)) {
					hand.setBackgroundResource(R.drawable.live_ban);
				} else {
					hand.setBackgroundResource(R.drawable.live_hand);
				}
			}

			hand.setVisibility(View.VISIBLE);
			hand.setOnClickListener(this);
		} else {
			hand.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Nothing is drawn while loading, so the view keeps its current image until complete or
	 * failed.
	 */
	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	/**
	 * The failure path draws exactly what the success path draws, a circle built from the URI with
	 * head_default as the fallback.
	 */
	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		((ImageView) view).setImageBitmap(FileUtil.getImageCircle(ctx, imageUri, 5,
				"#ffffffff", R.drawable.head_default));
	}

	/**
	 * loadedImage is not used; the circle is rebuilt from imageUri by FileUtil.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		((ImageView) view).setImageBitmap(FileUtil.getImageCircle(ctx, imageUri, 5,
				"#ffffffff", R.drawable.head_default));
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onClick(View v) {
		// The button's tag holds the row's TalkUtils; a listener must be set before clicks arrive.
		listener.OnLiveClick((TalkUtils) v.getTag(), v);
	}

	public interface OnLiveClickListener {
		public void OnLiveClick(TalkUtils tk, View v);
	}

	public void setOnLiveClickListener(OnLiveClickListener listener) {
		this.listener = listener;
	}
}
