/*
 * Adapter that binds a list of TalkUtils messages to rows showing the name with the class, the
 * content and a head image. When roleflag is 2, each row shows a hand button whose background
 * reflects the message's mute flag. Clicks on that button pass the tagged message and the view to
 * the registered OnLiveClickListener; for other roles the button is hidden.
 */
package com.ralnoto.wisdomtree.livecourse.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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

import java.util.ArrayList;

@SuppressLint("NewApi")
public class LiveCourseTalkAdapter extends BaseAdapter implements
		OnClickListener {
	private ArrayList<TalkUtils> list;
	private Context ctx;
	private OnLiveClickListener listener;

	/**
	 * roleflag 2 shows the hand button; converType 2 leaves the button's background untouched.
	 */
	private int roleflag;
	private int converType;

	public LiveCourseTalkAdapter(Context ctx, ArrayList<TalkUtils> list,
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
	public View getView(int position, View v, ViewGroup parent) {
		TalkUtils tk = list.get(position);
		if (v == null) {
			v = View.inflate(ctx, R.layout.item_livecourse_talk, null);
		}
		// The message is tagged on the row and on the button; onClick reads it back from the
		// button's tag.
		v.setTag(tk);
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView content = (TextView) v.findViewById(R.id.content);
		ImageView head = (ImageView) v.findViewById(R.id.head);
		Button hand = (Button) v.findViewById(R.id.hand);

		hand.setTag(tk);

		// A tab separates the real name from the class name, e.g. "Li\tClass 3".
		name.setText(tk.realName + "\t" + tk.className);
		content.setText(tk.content);
		AbleApplication.iLoader.displayImage(tk.fullHeadPicPath, head);

		if (roleflag == 2) {
			// With converType 2 no background is set, so a recycled row keeps whatever background
			// it had before.
			if (converType != 2) {
				// Only the string "1" shows the ban drawable; any other value, null included,
				// shows the hand.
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
		return v;
	}

	@Override
	public void onClick(View v) {
		// setOnLiveClickListener must be called before any button can be clicked.
		listener.OnLiveClick((TalkUtils) v.getTag(), v);
	}

	public interface OnLiveClickListener {
		public void OnLiveClick(TalkUtils tk, View v);
	}

	public void setOnLiveClickListener(OnLiveClickListener listener) {
		this.listener = listener;
	}
}
