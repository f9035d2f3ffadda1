/*
 * Turns a list of ChatUser entries into student_item rows showing the name, the avatar and a state
 * badge. The list is held by reference, so the owning screen can refill it and call
 * notifyDataSetChanged to redraw. Each bind checks the username against the black list given at
 * construction, and that check wins over the do-not-disturb status.
 */
package com.ralnoto.wisdomtree.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class StudentAdapter extends BaseAdapter {

	private List<ChatUser> data;
	private Context context;
	private DisplayImageOptions options;
	private List<String> blackList;
	
	public StudentAdapter(Context context, List<ChatUser> data, List<String> blackList) {
		this.data = data;
		this.context = context;
		this.blackList = blackList;
		// Avatars load with in-sample scaling, memory and disc caching and RGB_565 bitmaps. The
		// default chat picture shows while loading, for an empty URI and on failure.
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisc(true)
				.showStubImage(R.drawable.chat_pic_default)
				.showImageForEmptyUri(R.drawable.chat_pic_default)
				.showImageOnFail(R.drawable.chat_pic_default)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// Null data and empty data both count as zero rows.
		return data != null && data.size() != 0 ? data.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return data != null ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder stored in the view tag is reused, so findViewById runs only when a row is
		// first inflated.
		StudentsHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.student_item, null);
			holder = new StudentsHolder();
			holder.tx = (TextView) convertView.findViewById(R.id.realname);
			holder.phoneImg = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.state = (ImageView) convertView.findViewById(R.id.state);
			convertView.setTag(holder);
		} else {
			holder = (StudentsHolder) convertView.getTag();
		}
		ChatUser chatUser = data.get(position);
		// A black-listed user gets the black list badge, status 2 gets the not-disturb badge, and
		// any other row has its badge cleared. Clearing is needed because a recycled row may still
		// carry the badge of the row it showed before.
		if (isBlackMan(chatUser.getUsername())) {
			holder.state.setBackgroundResource(R.drawable.black_menu);
		} else if(chatUser.status == 2){
			holder.state.setBackgroundResource(R.drawable.not_disturb);
		} else {
			// setBackground exists from API 16, so older devices fall back to
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= 16) {
				holder.state.setBackground(null);
			} else {
				holder.state.setBackgroundDrawable(null);
			}
		}
		holder.tx.setText(chatUser.getNick().toString());
		AbleApplication.iLoader.displayImage(chatUser.headPicUrl,holder.phoneImg ,options);
		return convertView;
	}

	/**
	 * Linear scan using equals on each entry; blackList must not be null. A null username never
	 * matches, because equals is called on the list entry.
	 */
	private boolean isBlackMan(String hxaccount) { for (int i = 0; i < blackList.size(); i++) { 
		String account = blackList.get(i); 
		if (account.equals(hxaccount)) {
			return true; 
		} 
	} return false; 
	}

	private class StudentsHolder {
		private TextView tx;
		private ImageView phoneImg, state;
	}

}
