/*
 * Renders the sign-in list as one group row per MeetSignActivity.MeetCourse and one child row per
 * Meet, styled by task and attendance status. The activity passes in the list it owns and itself
 * as the click listener. Each child row is tagged with its Meet, and its address view with a
 * "group-child" string; the activity's click handlers read both back. Colours are resolved once in
 * the constructor, and notifyData swaps in the list and redraws.
 */
package com.ralnoto.wisdomtree.signin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.widget.MarqueeText;

import java.util.ArrayList;

public class MeetSignAdapter extends BaseExpandableListAdapter {

	private Context context;
	private View.OnClickListener listener;
	private ArrayList<MeetSignActivity.MeetCourse> cs;
	// 颜色
	private int red;
	private int black9;
	private int black6;
	private int black3;
	private int signDone;
	private int signNo;
	private int white;

	public MeetSignAdapter(Context context,
			ArrayList<MeetSignActivity.MeetCourse> cs, View.OnClickListener listener) {
		this.context = context;
		this.cs = cs;
		this.listener = listener;
		// Colours are resolved once here, so row binding does no resource lookups.
		Resources resources = context.getResources();
		red = resources.getColor(R.color.red);
		black3 = resources.getColor(R.color.text_color3);
		black6 = resources.getColor(R.color.text_color6);
		black9 = resources.getColor(R.color.text_color9);
		// Fixed backgrounds: signDone for finished, signed or type "5" rows, signNo for an ongoing
		// unsigned row.
		signDone = Color.parseColor("#FFF3F3F3");
		signNo = Color.parseColor("#FFFFEDEE");
		white = resources.getColor(R.color.white);
	}

	public void notifyData(ArrayList<MeetSignActivity.MeetCourse> cs) {
		// The activity passes the same list it mutates, so this call mainly triggers a redraw.
		this.cs = cs;
		notifyDataSetChanged();
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public int getGroupCount() {
		return cs.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose meets is null reports no children.
		return cs.get(groupPosition).meets != null ? cs
						.get(groupPosition).meets.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return cs.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return cs.get(groupPosition).meets == null
				&& cs.get(groupPosition).meets.size() <= 0 ? null
				: cs.get(groupPosition).meets.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View v,
			ViewGroup parent) {
		// A row is inflated only when no recycled view is handed in.
		if (v == null) {
			v = View.inflate(context, R.layout.sign_meet_item_g, null);
		}
		MeetSignActivity.MeetCourse mc = cs.get(groupPosition);
		MarqueeText name = (MarqueeText) v.findViewById(R.id.name);
		name.setText(mc.courseName);
		View arror = v.findViewById(R.id.arror);
		// The activity-toggled isExpand flag, not isExpanded, picks the arrow and whether the
		// course name scrolls.
		if (mc.isExpand) {
			arror.setBackgroundResource(R.drawable.arrow_up);
			name.startScroll();
		} else {
			arror.setBackgroundResource(R.drawable.arrow_down);
			name.stopScroll();
		}
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View v, ViewGroup parent) {
		if (v == null) {
			v = View.inflate(context, R.layout.sign_meet_item_c, null);
		}
		MeetSignActivity.Meet m = cs.get(groupPosition).meets.get(childPosition);
		// This Meet tag is what the activity's onChildClick reads back from the tapped view.
		v.setTag(m);
		View upNull = v.findViewById(R.id.upNull);
		TextView name = (TextView) v.findViewById(R.id.name);
		TextView name_ = (TextView) v.findViewById(R.id.name_);
		TextView time = (TextView) v.findViewById(R.id.time);
		LinearLayout tv_siteSign_linear = (LinearLayout) v.findViewById(R.id.tv_siteSign_linear);
		MarqueeText address = (MarqueeText) v.findViewById(R.id.address);
		TextView state = (TextView) v.findViewById(R.id.state);
		View downNull = v.findViewById(R.id.downNull);
		LinearLayout address_linear = (LinearLayout) v.findViewById(R.id.address_linear);

		name.setText(m.taskName);
		name_.setText(m.taskName);
		// Times longer than 16 characters are cut to 16, which drops the seconds of a 19-character
		// timestamp.
		if(!TextUtils.isEmpty(m.startTime) && m.startTime.length()>16){
			time.setText(m.startTime.substring(0,16));
		}else{
			time.setText(m.startTime);
		}
		// The "group-child" positions let the activity's onClick find the meeting behind this
		// address.
		address.setTag(groupPosition + "-" + childPosition);
		if (TextUtils.isEmpty(m.taskAddr)) {
			// INVISIBLE rather than GONE keeps the row's layout space when there is no address.
			address_linear.setVisibility(View.INVISIBLE);
		} else {
			address_linear.setVisibility(View.VISIBLE);
			address.setText(m.taskAddr);
		}
		address.setOnClickListener(listener);
		if ("1".equals(m.taskStatus)) {// 未开始
			upNull.setVisibility(View.GONE);
			downNull.setVisibility(View.GONE);
			v.setBackgroundColor(white);
			name.setTextColor(black6);
			name.setVisibility(View.VISIBLE);
			name_.setVisibility(View.GONE);
			time.setTextColor(black6);
			address.setTextColor(black6);
			state.setTextColor(black6);
			state.setText("未开始");
		} else if ("2".equals(m.taskStatus)) {// 进行中
			// An ongoing unsigned row is highlighted: spacers shown, the signNo background, red
			// time and state, and the title moved from name to name_.
			if ("0".equals(m.attStatus)) {// 未签到
				upNull.setVisibility(View.VISIBLE);
				downNull.setVisibility(View.VISIBLE);
				v.setBackgroundColor(signNo);
				name.setVisibility(View.INVISIBLE);
				name_.setTextColor(black3);
				name_.setVisibility(View.VISIBLE);
				time.setTextColor(red);
				address.setTextColor(black3);
				state.setTextColor(red);
				state.setText("未签到");
			} else if ("1".equals(m.attStatus)) {// 已签到
				upNull.setVisibility(View.GONE);
				downNull.setVisibility(View.GONE);
				v.setBackgroundColor(signDone);
				name.setTextColor(black9);
				name.setVisibility(View.VISIBLE);
				name_.setVisibility(View.GONE);
				time.setTextColor(black9);
				address.setTextColor(black9);
				state.setTextColor(black9);
				state.setText("已签到");
			}
		} else if ("3".equals(m.taskStatus)) {// 已结束
			upNull.setVisibility(View.GONE);
			downNull.setVisibility(View.GONE);
			v.setBackgroundColor(signDone);
			name.setTextColor(black9);
			name.setVisibility(View.VISIBLE);
			name_.setVisibility(View.GONE);
			time.setTextColor(black9);
			address.setTextColor(black9);
			state.setTextColor(black9);
			if ("0".equals(m.attStatus)) {// 未签到
				state.setText("未签到");
			} else if ("1".equals(m.attStatus)) {// 已签到
				state.setText("已签到");
			}
		}
		// signType "5" shows the extra linear section and overrides the background with signDone;
		// signType must be non-null here.
		if(m.signType.equals("5")){
			tv_siteSign_linear.setVisibility(View.VISIBLE);
			v.setBackgroundColor(signDone);
		}else{
			tv_siteSign_linear.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children must be selectable for the list to deliver onChildClick to the activity.
		return true;
	}
}
