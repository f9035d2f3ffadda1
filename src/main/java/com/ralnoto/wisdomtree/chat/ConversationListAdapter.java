package com.ralnoto.wisdomtree.chat;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.message.MessageListener;
import com.ralnoto.wisdomtree.message.MyHorizontalScrollView;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.List;

/**
 * 会话列表适配器：每行显示对方姓名（群聊为班级名）、最后一条消息、时间和未读标记，左滑露出删除按钮。
 * It is also the swipe listener of its rows, like the message list's adapter. A tap on a row
 * reaches the click listener as a view with id 100 whose tag is the row's ViewHolder; the delete
 * button carries its EMConversation as the tag.
 */
public class ConversationListAdapter extends ArrayAdapter<EMConversation> implements MessageListener {

	private Context context;
	private View.OnClickListener onClickListener;
	private MyHorizontalScrollView currentScroll;
	private LinearLayout.LayoutParams param;
	private boolean isScroll = false;
	private boolean isScroll_ = false;

	public ConversationListAdapter(Context context, int resource, List<EMConversation> objects) {
		super(context, resource, objects);
		this.context = context;
		// The message panel fills the visible row, so the delete button stays out of view until
		// the row is swiped.
		param = new LinearLayout.LayoutParams(AbleApplication.sWidth, -1);
	}

	/**
	 * Call this before the first getView; rows get the listener when they are inflated.
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public MessageListener getMessageListener() {
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_message_item1, null);
			holder.scrollLayout = (MyHorizontalScrollView) convertView;
			holder.scrollLayout.setMessageListener(this);
			holder.msgLayout = (RelativeLayout) convertView.findViewById(R.id.msgLayout);
			holder.msgLayout.setLayoutParams(param);
			convertView.findViewById(R.id.msgCheckLayout).setVisibility(View.GONE);
			convertView.findViewById(R.id.msgInviteState).setVisibility(View.GONE);
			holder.msgImg = convertView.findViewById(R.id.msgImg);
			holder.msgImgState = convertView.findViewById(R.id.msgImgState);
			holder.name = (TextView) convertView.findViewById(R.id.msgType);
			holder.time = (TextView) convertView.findViewById(R.id.msgTime);
			holder.message = (TextView) convertView.findViewById(R.id.msgTitle);
			holder.msgDelete = (Button) convertView.findViewById(R.id.msgDelete);
			holder.msgDelete.setOnClickListener(onClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;
		// A recycled row may have been left swiped open.
		holder.scrollLayout.scrollTo(0, 0);

		EMConversation conversation = getItem(position);
		EMMessage lastMessage = conversation.getLastMessage();
		String name = null;
		if (conversation.isGroup()) {
			holder.msgImg.setBackgroundResource(R.drawable.msg_type1);
			if (lastMessage != null) {
				name = lastMessage.getStringAttribute("className", null);
			}
		} else {
			holder.msgImg.setBackgroundResource(R.drawable.pic_headpic_default);
			if (lastMessage != null) {
				// The sender stores both parties on each message: for a sent message the partner
				// is "to", for a received one "from".
				name = lastMessage.direct == EMMessage.Direct.SEND
						? lastMessage.getStringAttribute("toRealName", null)
						: lastMessage.getStringAttribute("fromRealName", null);
			}
		}
		holder.name.setText(name != null ? name : conversation.getUserName());
		if (lastMessage != null) {
			holder.message.setText(getMessageDigest(lastMessage));
			holder.time.setText(DateFormat.format("MM-dd kk:mm", lastMessage.getMsgTime()).toString());
		} else {
			holder.message.setText("");
			holder.time.setText("");
		}
		holder.msgImgState.setVisibility(conversation.getUnreadMsgCount() > 0 ? View.VISIBLE : View.GONE);
		holder.msgDelete.setTag(conversation);
		return convertView;
	}

	/**
	 * The text of a text message; other kinds show as a marker.
	 */
	static String getMessageDigest(EMMessage message) {
		if (message.getBody() instanceof TextMessageBody) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "[消息]";
	}

	public class ViewHolder {
		public MyHorizontalScrollView scrollLayout;
		public RelativeLayout msgLayout;
		public View msgImg;
		public View msgImgState;
		public TextView name;
		public TextView time;
		public TextView message;
		public Button msgDelete;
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
		if (currentScroll != null) {
			currentScroll.scrollView(desX);
		}
	}

	@Override
	public void onClick(MyHorizontalScrollView view) {
		// Id 100 tells the click listener a tap on the row from a tap on the delete button.
		view.setId(100);
		if (onClickListener != null) {
			onClickListener.onClick(view);
		}
	}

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
		// The conversation list has no multi-select mode.
		return false;
	}
}
