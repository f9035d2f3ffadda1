/*
 * Binds a list of MessageActivity.MessageInfo items to swipeable rows and also serves as the
 * MessageListener that every row's MyHorizontalScrollView reports to. getView inflates or recycles
 * a row and resets its sideways scroll. It then fills the type label, icon, invite status, read
 * marker, title and time from the item's fromType and other fields, and tags the item onto the row
 * and its delete button for the shared click listener. Delete mode and the comma-joined selected
 * ids come in through updateDelete and updateIds, and each call redraws the list. On the listener
 * side, one current scroll view and two lock flags are shared by all rows.
 */
package com.ralnoto.wisdomtree.message;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.FileUtil;

import java.util.ArrayList;

public class MessageAdapter1 extends BaseAdapter implements MessageListener {

	private ArrayList<MessageActivity.MessageInfo> notifis;
	private Context context;
	private boolean isDeleteMsg;
	/**
	 * Selected group ids joined by commas. Because it starts empty, no row shows as checked until
	 * updateIds is called.
	 */
	private String deleteIds = "";
	/**
	 * This listener is attached to a delete button only when its row is first inflated, so it must
	 * be set before the list draws rows. onClick(MyHorizontalScrollView) also forwards to it.
	 */
	private View.OnClickListener onClickListener;
	/**
	 * The single scroll view that getScrollView and doScroll act on, shared by every row.
	 */
	public MyHorizontalScrollView currentScroll;
	
	private LinearLayout.LayoutParams param;
	
	public MessageAdapter1(Context context, ArrayList<MessageActivity.MessageInfo> notifis) {
		this.context = context;
		this.notifis = notifis;
		// Width is AbleApplication.sWidth and height is -1, which Android reads as MATCH_PARENT.
		// All rows' msgLayout views reuse this one instance.
		param = new LinearLayout.LayoutParams(AbleApplication.sWidth, -1);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public MessageListener getMessageListener() {
		return this;
	}
	
	@Override
	public int getCount() {
		return notifis.size();
	}

	@Override
	public Object getItem(int position) {
		return notifis.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = View.inflate(context, R.layout.activity_message_item1, null);
			// The inflated root must itself be a MyHorizontalScrollView, or this cast throws.
			holder.scrollLayout = (MyHorizontalScrollView) convertView;
			holder.scrollLayout.setMessageListener(this);
			holder.msgLayout = (RelativeLayout) convertView.findViewById(R.id.msgLayout);
			holder.msgLayout.setLayoutParams(param);
			holder.msgCheckLayout = (RelativeLayout) convertView.findViewById(R.id.msgCheckLayout);
			holder.msgCheck = convertView.findViewById(R.id.msgCheck);
			holder.msgImg = convertView.findViewById(R.id.msgImg);
			holder.msgImgState = convertView.findViewById(R.id.msgImgState);
			holder.msgType = (TextView) convertView.findViewById(R.id.msgType);
			holder.msgTime = (TextView) convertView.findViewById(R.id.msgTime);
			holder.msgTitle = (TextView) convertView.findViewById(R.id.msgTitle);
			holder.msgInviteState = (TextView) convertView.findViewById(R.id.msgInviteState);
			holder.msgDelete = (Button) convertView.findViewById(R.id.msgDelete);
			holder.msgDelete.setOnClickListener(onClickListener);
			// The holder is kept as the tag so recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		MessageActivity.MessageInfo msg = notifis.get(position);
		// Writes the current index into the item, which stays reachable from the row and delete
		// button through the tags set below.
		msg.position = position;
		
		// A recycled row may have been left scrolled sideways, so each bind starts again from
		// offset zero.
		holder.scrollLayout.scrollTo(0, 0);
		
		if (isDeleteMsg) {
			holder.msgCheckLayout.setVisibility(View.VISIBLE);
		} else {
			holder.msgCheckLayout.setVisibility(View.GONE);
		}
		
		// Padding both sides with commas stops partial matches. For example, deleteIds ",12,34"
		// becomes ",12,34,", which contains ",34," for group 34 but not ",3," for group 3. A list
		// without a leading comma cannot match its first id.
		if ((deleteIds + ",").contains("," + msg.groupId + ",")){
			holder.msgCheck.setBackgroundResource(R.drawable.cb_checked);
		} else {
			holder.msgCheck.setBackgroundResource(R.drawable.cb_unchecked);
		}
		
		// Hidden first so a recycled row shows this label only when the fromType 8 branch finds a
		// known status.
		holder.msgInviteState.setVisibility(View.GONE);
		
		if (1 == msg.fromType) {
			// 学习督促
			holder.msgType.setText("学习督促");
			holder.msgImg.setBackgroundResource(R.drawable.msg_type2);
		} else if (2 == msg.fromType) {
			// 课程论坛
			holder.msgType.setText("课程论坛");
			holder.msgImg.setBackgroundResource(R.drawable.msg_type3);
		} else if (4 == msg.fromType) {
			// 课程事务
			holder.msgType.setText("课程事务");
			holder.msgImg.setBackgroundResource(R.drawable.msg_type4);
		} else if (8 == msg.fromType) {
			// 课程邀请
			holder.msgType.setText("课程教学");
			holder.msgImg.setBackgroundResource(R.drawable.msg_type1);
			// A null invite or an empty status leaves the label hidden. Any status other than the
			// two handled hides it again.
			if (msg.inviteInfo != null && !TextUtils.isEmpty(msg.inviteInfo.status)) {
				holder.msgInviteState.setVisibility(View.VISIBLE);
				if ("已同意".equals(msg.inviteInfo.status)) {
					holder.msgInviteState.setText("已同意");
					holder.msgInviteState.setTextColor(parent.getResources().getColor(R.color.course_text));
				} else if ("已拒绝".equals(msg.inviteInfo.status)) {
					holder.msgInviteState.setText("已拒绝");
					holder.msgInviteState.setTextColor(parent.getResources().getColor(R.color.red));
				} else {
					holder.msgInviteState.setVisibility(View.GONE);
				}
			}
		} else if (9 == msg.fromType) {
			// 智慧树
			holder.msgType.setText("智慧树");
			holder.msgImg.setBackgroundDrawable(new BitmapDrawable(FileUtil.getImageCircle(context,
					R.drawable.square_logo, 2, "#ffffffff")));
		} else {
			// 其他消息通知 (fromType 3, 5, 6, 7 and any other)
			holder.msgType.setText("消息通知");
			holder.msgImg.setBackgroundDrawable(new BitmapDrawable(FileUtil.getImageCircle(context,
					R.drawable.square_logo, 2, "#ffffffff")));
		}
		
		// An isRead value of 1 shows the state marker, and any other value hides it.
		if (msg.isRead == 1) {
			holder.msgImgState.setVisibility(View.VISIBLE);
		} else {
			holder.msgImgState.setVisibility(View.GONE);
		}
		holder.msgTitle.setText(msg.title);
		holder.msgTime.setText(msg.time);
		
		// Both views carry the item so the shared click listener can tell which message was
		// tapped.
		holder.msgLayout.setTag(msg);
		holder.msgDelete.setTag(msg);
		
		return convertView;
	}

	/**
	 * Both update methods redraw every visible row, so the check column and the ticks follow the
	 * new state at once.
	 */
	public void updateDelete(boolean isDeleteMsg) {
		this.isDeleteMsg = isDeleteMsg;
		notifyDataSetChanged();
	}
	
	public void updateIds(String deleteIds) {
		this.deleteIds = deleteIds;
		notifyDataSetChanged();
	}
	
	/**
	 * Views found once per inflated row and stored as the row's tag.
	 */
	public final class Holder {
		public RelativeLayout msgLayout;
		public MyHorizontalScrollView scrollLayout;
		public RelativeLayout msgCheckLayout;
		public View msgCheck;
		public RelativeLayout msgImgLayout;
		public View msgImg;
		public View msgImgState;
		public TextView msgType;
		public TextView msgTime;
		public TextView msgTitle;
		public Button msgDelete;
		public TextView msgInviteState;
		public int position;
	}

	@Override
	public MyHorizontalScrollView getScrollView() {
		return currentScroll;
	}

	@Override
	public void setScrollView(MyHorizontalScrollView scroll) {
		currentScroll = scroll;
	}

	/**
	 * Set through setLock and read through isLock. It is independent of isScroll_.
	 */
	public boolean isScroll = false;

	@Override
	public void setLock(boolean isLock) {
		isScroll = isLock;
	}

	@Override
	public boolean isLock() {
		return isScroll;
	}

	@Override
	public void doScroll(int desX) {
		// Does nothing until a row has registered itself through setScrollView.
		if (currentScroll != null) {
			currentScroll.scrollView(desX);
		}
	}

	@Override
	public void onClick(MyHorizontalScrollView view) {
		// The row's id is overwritten with 100 before it reaches the same listener used by the
		// delete buttons.
		view.setId(100);
		onClickListener.onClick(view);
	}

	/**
	 * A second flag, set through setIsLock and read through getIsLock, kept separate from
	 * isScroll.
	 */
	public boolean isScroll_ = false;

	@Override
	public void setIsLock(boolean isScroll) {
		isScroll_ = isScroll;
	}

	@Override
	public boolean getIsLock() {
		return isScroll_;
	}

	@Override
	public boolean isDelete() {
		return isDeleteMsg;
	}
	
}
