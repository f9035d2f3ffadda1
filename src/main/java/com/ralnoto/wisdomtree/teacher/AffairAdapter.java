/*
 * Binds a list of AffairFragment.CourseTran rows, each with agree and refuse buttons, and passes
 * button taps to one registered listener. getView fills text fields from the row and hides
 * optional ones when they are empty. Each button carries its row position in its tag and its role
 * in its content description. onClick reads both back and calls the listener with the position and
 * whether it was the agree button.
 */
package com.ralnoto.wisdomtree.teacher;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.ArrayList;

public class AffairAdapter extends BaseAdapter implements View.OnClickListener {

	private ArrayList<AffairFragment.CourseTran> courseTranList;
	private LayoutInflater inflater;

	public AffairAdapter(ArrayList<AffairFragment.CourseTran> courseTranList, Context ctx) {
		super();
		this.courseTranList = courseTranList;
		inflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return courseTranList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AffairFragment.CourseTran ct = courseTranList.get(position);
		View agree = null;
		View refuse = null;
		// Click listeners are attached only when a row view is inflated; a recycled view keeps the
		// adapter as its listener.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_affair, null);
			agree = convertView.findViewById(R.id.agree);
			refuse = convertView.findViewById(R.id.refuse);
			agree.setOnClickListener(this);
			refuse.setOnClickListener(this);
		}

		// On a recycled view the locals are still null, so both buttons are looked up again before
		// their tag and role are reset for the new position.
		if (refuse == null) {
			refuse = convertView.findViewById(R.id.refuse);
		}
		refuse.setTag(position);
		// Content description marks the button's role: "-1" for refuse and "0" for agree, read
		// back in onClick.
		refuse.setContentDescription("-1");
		if (agree == null) {
			agree = convertView.findViewById(R.id.agree);
		}
		agree.setTag(position);
		agree.setContentDescription("0");

		TextView tv1 = (TextView) convertView.findViewById(R.id.tv1);
		tv1.setText(ct.tranTypeStr);
		TextView tv2 = (TextView) convertView.findViewById(R.id.tv2);
		// Uses applyDate unless it is empty or the literal text "null"; otherwise shows the first
		// ten characters of createTime, indexes 0 to 9.
		tv2.setText(!TextUtils.isEmpty(ct.applyDate) && !"null".equals(ct.applyDate) ? ct.applyDate : ct.createTime.subSequence(0, 10));
		TextView tv3 = (TextView) convertView.findViewById(R.id.tv3);
		// realName is wrapped in a dark font tag and joined to name with a tab, so both show on
		// one line in different colours.
		tv3.setText(Html.fromHtml("<font color=#262626>" + ct.realName + "</font>" + "\t" + ct.name));
		TextView tv4 = (TextView) convertView.findViewById(R.id.tv4);
		tv4.setText(ct.rname);
		TextView tv5 = (TextView) convertView.findViewById(R.id.tv5);
		// tv5 and tv6 are hidden when their text is empty, so a row shows only the fields it has.
		if (TextUtils.isEmpty(ct.tranInfo)) {
			tv5.setVisibility(View.GONE);
		} else {
			tv5.setVisibility(View.VISIBLE);
			tv5.setText(ct.tranInfo);
		}
		TextView tv6 = (TextView) convertView.findViewById(R.id.tv6);
		if (TextUtils.isEmpty(ct.description)) {
			tv6.setVisibility(View.GONE);
		} else {
			tv6.setVisibility(View.VISIBLE);
			tv6.setText(ct.description);
		}
		return convertView;
	}

	private OnRefuseOrAgreeClickListener listener;

	public void setOnRefuseOrAgreeClickListener(OnRefuseOrAgreeClickListener listener) {
		this.listener = listener;
	}

	public static interface OnRefuseOrAgreeClickListener {
		public void onClick(int position, boolean isAgree);
	}

	/**
	 * Does nothing until a listener is set; any content description other than "-1" counts as
	 * agree.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			int position = (Integer) v.getTag();
			String flag = v.getContentDescription().toString();
			if ("-1".equals(flag)) {
				listener.onClick(position, false);
			} else {
				listener.onClick(position, true);
			}
		}
	}
}
