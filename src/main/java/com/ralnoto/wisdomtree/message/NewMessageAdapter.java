/*
 * Binds MessageEntity rows into horizontally slidable item views, in one of two modes chosen at
 * construction: a plain message list with delete buttons, or a new-message list with agree/refuse
 * or acknowledgement actions. getView reuses row views through ViewHolder, resets every
 * conditional widget, and then applies the row's fromType, importance and invite state. Clicks on
 * the delete, action and agree/refuse widgets all go to the one listener passed in, and the row
 * position is stored as each clicked view's tag. The adapter is also the MessageListener of every
 * row's MyHorizontalScrollView, holding the scroll view last registered and two lock flags that
 * those views read and write.
 */
package com.ralnoto.wisdomtree.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

import java.util.List;

public class NewMessageAdapter extends BaseAdapter implements MessageListener {

	private Context context;
	private List<MessageEntity> messageList;
	private View.OnClickListener listener;
	private LinearLayout.LayoutParams param;
	private int margin;
	/**
	 * The row scroll view last handed in through setScrollView; doScroll drives only this one.
	 */
	public MyHorizontalScrollView currentScroll;
	public boolean isScroll = false;
	/**
	 * Backs setIsLock/getIsLock, a second lock flag kept separate from isScroll, which backs
	 * setLock/isLock.
	 */
	public boolean isScroll_ = false;
	private boolean isNewMessage;
	private boolean isDeleteMsg;

	public NewMessageAdapter(Context context, View.OnClickListener listener,
			List<MessageEntity> messageList, boolean isNewMessage) {
		this.listener = listener;
		this.messageList = messageList;
		this.context = context;
		// Margin in pixels; if dip2px gives 30 and sWidth is 1080, the row layout below is 1080 -
		// 60 = 1020 wide, inset 30 on the left, right and top.
		margin = DisplayUtil.dip2px(context, 10);
		param = new LinearLayout.LayoutParams(AbleApplication.sWidth - margin
				* 2, LinearLayout.LayoutParams.MATCH_PARENT);
		param.setMargins(margin, margin, margin, 0);
		this.isNewMessage = isNewMessage;
		// isDeleteMsg simply mirrors isNewMessage and is what isDelete reports to the row scroll
		// views.
		if (isNewMessage) {
			isDeleteMsg = true;
		} else {
			isDeleteMsg = false;
		}
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever messageList changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		MessageEntity messageInfo = messageList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_new_message, null);
			// The inflated root is cast to MyHorizontalScrollView. Registering this adapter as its
			// listener once per inflation is enough, because the view and its holder are reused
			// afterwards.
			holder.scrollLayout = (MyHorizontalScrollView) convertView;
			holder.scrollLayout.setMessageListener(this);
			holder.messageTime = (TextView) convertView
					.findViewById(R.id.messageTime);
			holder.messageTitle = (TextView) convertView
					.findViewById(R.id.messageTitle);
			holder.greenView = convertView.findViewById(R.id.greenView);
			holder.messageContent0 = (TextView) convertView
					.findViewById(R.id.messageContent0);
			holder.moreContent = (RelativeLayout) convertView
					.findViewById(R.id.moreContent);
			holder.messageBtn = (TextView) convertView
					.findViewById(R.id.messageBtn);
			holder.senderName = (TextView) convertView
					.findViewById(R.id.senderName);
			holder.msgDelete = (ImageView) convertView
					.findViewById(R.id.msgDelete);
			holder.joinCourseLayout = (LinearLayout) convertView
					.findViewById(R.id.joinCourseLayout);
			holder.agreeTextView = (TextView) convertView
					.findViewById(R.id.agreeTextView);
			holder.refuseTextView = (TextView) convertView
					.findViewById(R.id.refuseTextView);
			holder.msgLayout = (LinearLayout) convertView
					.findViewById(R.id.msgLayout);
			holder.messageLine = convertView
					.findViewById(R.id.messageLine);
			// The shared LayoutParams make msgLayout span the screen width minus both margins, so
			// the content fills the visible width.
			holder.msgLayout.setLayoutParams(param);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled view may still be slid sideways from its previous row; scrolling back to 0
		// shows it closed.
		holder.scrollLayout.scrollTo(0, 0);
		// Only values longer than 10 characters are shown. For a value laid out as yyyy-MM-dd
		// HH:mm, substring(5, 10) keeps MM-dd; a 10-character value shows blank.
		if (!TextUtils.isEmpty(messageInfo.createTime)
				&& messageInfo.createTime.length() > 10) {
			holder.messageTime.setText(messageInfo.createTime.substring(5, 10));
		} else {
			holder.messageTime.setText("");
		}
		// Because views are recycled, every conditional widget and listener is reset here before
		// this row's state is applied.
		holder.messageContent0.setVisibility(View.VISIBLE);
		holder.joinCourseLayout.setVisibility(View.GONE);
		holder.messageBtn.setVisibility(View.GONE);
		holder.messageLine.setVisibility(View.GONE);
		holder.msgDelete.setVisibility(View.GONE);
		holder.greenView.setVisibility(View.GONE);
		holder.msgDelete.setOnClickListener(null);
		holder.messageBtn.setOnClickListener(null);
		// The shared listener reads these tags to tell which row a click came from.
		holder.messageBtn.setTag(position);
		holder.msgDelete.setTag(position);
		holder.position = position;
		holder.messageContent0.setText(Html.fromHtml(messageInfo.content));
		// Notices are clipped to 3 lines; other types use a limit large enough to show all text.
		if (messageInfo.fromType == -1) {// 通知
			holder.messageContent0.setMaxLines(3);
 		} else {
 			holder.messageContent0.setMaxLines(20000);
 		}
		String title = "";
		// For notices the title is prefixed with icon images, with a second icon and the green
		// marker only when isImportant is 1.
		if (messageInfo.fromType == -1) {// 通知
			// The img src values are drawable resource ids resolved by MyImageGetter. The &nbsp;
			// spaces each icon from the text.
			title = "<img src='" + R.drawable.img_2130837961 + "'/>&nbsp;";
			if (messageInfo.isImportant == 1) {
				title += "<img src='" + R.drawable.img_2130837948 + "'/>&nbsp;";
				holder.greenView.setVisibility(View.VISIBLE);
			}
			if (!TextUtils.isEmpty(messageInfo.senderName)) {
				holder.senderName.setVisibility(View.VISIBLE);
				holder.senderName.setText(Html
						.fromHtml(messageInfo.senderName));
			} else {
				holder.senderName.setVisibility(View.GONE);
			}
			holder.moreContent.setVisibility(View.VISIBLE);
		} else {
			holder.moreContent.setVisibility(View.GONE);
			holder.senderName.setVisibility(View.GONE);
		}
		// The HTML title is parsed with MyImageGetter, so each img tag in the prefix becomes a
		// drawable before the title text.
		title += messageInfo.title;
		holder.messageTitle.setText(Html.fromHtml(title, new MyImageGetter(),
				null));
		// Message-list mode: every type except notices gets the delete button.
		if (!isNewMessage) {// 消息列表
			if (messageInfo.fromType != -1) {
				holder.msgDelete.setOnClickListener(listener);
				holder.msgDelete.setVisibility(View.VISIBLE);
			}
			// The invite status is shown as a plain label here; its click listener was cleared
			// during the reset above.
			if (messageInfo.fromType == 8 && messageInfo.inviteInfo != null
					&& messageInfo.inviteInfo.status != null) {// 加入公开课
				holder.messageBtn.setVisibility(View.VISIBLE);
				holder.messageLine.setVisibility(View.VISIBLE);
				holder.messageBtn.setText(messageInfo.inviteInfo.status);
				holder.messageBtn.setTextColor(context.getResources().getColor(
						R.color.text_color9));
			}
		} else {// 新消息
			holder.messageLine.setVisibility(View.VISIBLE);
			// New-message mode: a type 8 invite whose status is neither agreed ("已同意") nor refused
			// ("已拒绝") gets the agree/refuse pair, each tagged with the position.
			if (messageInfo.fromType == 8
					&& messageInfo.inviteInfo != null
					&& !"已同意".equals(messageInfo.inviteInfo.status)
					&& !"已拒绝".equals(messageInfo.inviteInfo.status)) {
				holder.messageLine.setVisibility(View.VISIBLE);
				holder.messageBtn.setOnClickListener(null);
				holder.joinCourseLayout.setVisibility(View.VISIBLE);
				holder.agreeTextView.setTag(position);
				holder.refuseTextView.setTag(position);
				holder.agreeTextView.setOnClickListener(listener);
				holder.refuseTextView.setOnClickListener(listener);
			} else {
				// Any other new message gets a single acknowledgement button wired to the shared
				// listener.
				holder.messageBtn.setVisibility(View.VISIBLE);
				holder.messageBtn.setOnClickListener(listener);
				holder.messageBtn.setText("朕知道了");
				holder.messageBtn.setTextColor(context.getResources().getColor(
						R.color.text_color3));
			}
		}
		return convertView;
	}

	/**
	 * Resolves img src values by parsing them as integer resource ids; a non-numeric source would
	 * throw NumberFormatException.
	 */
	private class MyImageGetter implements Html.ImageGetter {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = context.getResources().getDrawable(
					Integer.parseInt(source));
			// Scales to 80% using integer math: a 50x40 drawable is bounded to 40x32.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 8 / 10,
					drawable.getIntrinsicHeight() * 8 / 10);
			return drawable;
		}
	}

	/**
	 * Caches the row's child views so that findViewById runs only once per inflated view.
	 */
	public class ViewHolder {

		public MyHorizontalScrollView scrollLayout;
		public TextView messageTitle;// 标题
		public TextView messageContent0;// 内容收缩状态
		public TextView messageTime;// 时间
		public View greenView;
		public TextView messageBtn;// 链接交互
		public TextView senderName;// 发送人
		public RelativeLayout moreContent;// 查看更多
		public ImageView msgDelete;// 删除
		public TextView agreeTextView;
		public TextView refuseTextView;
		public LinearLayout joinCourseLayout;
		public LinearLayout msgLayout;
		public int position;
		private View messageLine;
	}

	/**
	 * Returns this adapter, which is the same object each row's scroll view was given in getView.
	 */
	public MessageListener getMessageListener() {
		return this;
	}

	@Override
	public MyHorizontalScrollView getScrollView() {
		return currentScroll;
	}

	@Override
	public void setScrollView(MyHorizontalScrollView scrollView) {
		this.currentScroll = scrollView;
	}

	@Override
	public void setLock(boolean isLock) {
		this.isScroll = isLock;
	}

	@Override
	public boolean isLock() {
		return isScroll;
	}

	@Override
	public void doScroll(int action) {
		// Nothing happens until some row has registered itself through setScrollView.
		if (currentScroll != null)
			currentScroll.scrollView(action);
	}

	@Override
	public void onClick(MyHorizontalScrollView scrollView) {
		// Forwards a tap on a row's scroll view to the shared click listener, with the scroll view
		// as the clicked view.
		listener.onClick(scrollView);
	}

	@Override
	public void setIsLock(boolean isLock) {
		this.isScroll_ = isLock;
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
