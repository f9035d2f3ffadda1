/*
 * Binds a list of MessageEntity objects to rows of item_new_message, reusing each row's child
 * views through a ViewHolder kept as the view tag. The isMessage flag is fixed at construction and
 * picks one of two setups for the same row. When it is false, the row gets a four-line body, an
 * importance icon, a sender line and the moreContent area. When it is true, the body has no
 * practical line limit and those three parts are hidden. Bodies are HTML, and img tags are removed
 * before rendering.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	
	/**
	 * The caller's list itself is kept, so the count and the rows follow its current contents.
	 */
	private List<MessageEntity> messageList;
	private Context context;
	private boolean isMessage;

	public MessageAdapter(Context context, List<MessageEntity> messageList,boolean isMessage) {
		this.messageList = messageList;
		this.context = context;
		this.isMessage = isMessage;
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
		// The position doubles as the id, so ids change whenever items shift in the list.
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageEntity messageInfo = messageList.get(position);
		ViewHolder holder;
		// Only a fresh row inflates the layout and looks up its child views; a recycled row reuses
		// the holder saved in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_new_message, null);
			holder.messageTime = (TextView)convertView.findViewById(R.id.messageTime);
			holder.messageTitle = (TextView) convertView.findViewById(R.id.messageTitle);
			holder.messageContent = (TextView)convertView.findViewById(R.id.messageContent);
			holder.moreContent = (RelativeLayout)convertView.findViewById(R.id.moreContent);
			holder.senderName = (TextView) convertView.findViewById(R.id.senderName);
			holder.importantNotice = (ImageView) convertView.findViewById(R.id.importantNotice);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.messageTime.setText(messageInfo.showTime);
		
		// Rows are recycled across positions, so every branch below sets each setting explicitly
		// instead of relying on the inflated defaults.
		if(!isMessage){
			holder.messageContent.setMaxLines(4);
		}else{
			holder.messageContent.setMaxLines(20000);
		}
		
		// Matches a whole img tag, quoted or not; for example <p>Hi<img src='a.png'></p> becomes
		// <p>Hi</p>, so fromHtml has no image to show.
		String imgRegex = "<img[^>]*?src\\s*=\\s*['\"]?([^'\">]+)['\"]?[^>]*>";
		holder.messageContent.setText(Html.fromHtml(messageInfo.content.replaceAll(imgRegex, ""))); 
		holder.messageTitle.setText(messageInfo.title);
		
		if(!isMessage){
			
			// Only the value 1 shows the icon; any other value hides it.
			if(messageInfo.isImportant == 1){
				holder.importantNotice.setVisibility(View.VISIBLE);
			}else{
				holder.importantNotice.setVisibility(View.GONE);
			}
			
			// The line is ——, then the sender, then the course, with no separator: sender X and
			// course Y give ——XY. If both are empty, the line is hidden.
			if(!TextUtils.isEmpty(messageInfo.senderName)||!TextUtils.isEmpty(messageInfo.courseName)){
				String info = "——";
				if(!TextUtils.isEmpty(messageInfo.senderName)){
					info = info + messageInfo.senderName;
				}
				if(!TextUtils.isEmpty(messageInfo.courseName)){
					info = info + messageInfo.courseName;
				}
				holder.senderName.setVisibility(View.VISIBLE);
				holder.senderName.setText(info);
			}else{
				holder.senderName.setVisibility(View.GONE);
			}
			holder.moreContent.setVisibility(View.VISIBLE);
		}else{
			holder.moreContent.setVisibility(View.GONE);
			holder.senderName.setVisibility(View.GONE);
			holder.importantNotice.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class MyImageGetter implements Html.ImageGetter {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth()*8/10, drawable.getIntrinsicHeight()*8/10);
			return drawable;
		}
	}

	public class ViewHolder {
		public TextView messageTime;
		public TextView messageTitle;
		public TextView messageContent;
		public RelativeLayout moreContent;
		public TextView senderName;// 发送人
		public ImageView importantNotice;
	}

}
