package com.ralnoto.wisdomtree.newforum;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.forum.NEWBBSTopic;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeFirstReply;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeSecondReply;
import com.ralnoto.wisdomtree.newforum.utils.TimeUtil;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 课程帖子正文页的评论列表：热门评论在前，最新评论在后，每段由一个标题行领头；空的一段连同标题
 * 一起不显示。The lists passed in are kept, so the screen fills them and calls notifyDataSetChanged.
 */
public class NewForumCourseContentAdapter extends BaseAdapter {
	private ArrayList<SmallTreeFirstReply> hotCommentList;
	private ArrayList<SmallTreeFirstReply> newestCommentList;
	private Context context;
	private NEWBBSTopic mTopic;
	private GlideUtils.CropCircleTransformation circleTransformation;

	public NewForumCourseContentAdapter(Context context,
			ArrayList<SmallTreeFirstReply> hot,
			ArrayList<SmallTreeFirstReply> newest, NEWBBSTopic topic) {
		this.context = context;
		hotCommentList = hot;
		newestCommentList = newest;
		mTopic = topic;
		circleTransformation = new GlideUtils.CropCircleTransformation(context);
	}

	@Override
	public int getCount() {
		int count = 0;
		if (hotCommentList.size() != 0) {
			count += hotCommentList.size() + 1;
		}
		if (newestCommentList.size() != 0) {
			count += newestCommentList.size() + 1;
		}
		return count;
	}

	/**
	 * 0 is a title row, 1 a comment.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return 0;
		}
		if (hotCommentList.size() != 0 && position == hotCommentList.size() + 1) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		if (getItemViewType(position) == 0) {
			return null;
		}
		if (hotCommentList.size() == 0) {
			return newestCommentList.get(position - 1);
		}
		if (position <= hotCommentList.size()) {
			return hotCommentList.get(position - 1);
		}
		return newestCommentList.get(position - hotCommentList.size() - 2);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.small_tree_reply_title, parent, false);
				holder.titleView = (TextView) convertView.findViewById(R.id.textView);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.new_forum_reply_item, parent, false);
				holder.content = (TextView) convertView.findViewById(R.id.reply_content);
				holder.headView = (ImageView) convertView.findViewById(R.id.head_pic);
				holder.gagIcon = (ImageView) convertView.findViewById(R.id.gag_icon);
				holder.isManager = (ImageView) convertView.findViewById(R.id.isManager);
				holder.name = (TextView) convertView.findViewById(R.id.reply_name);
				holder.schoolName = (TextView) convertView.findViewById(R.id.reply_schoolname);
				holder.time = (TextView) convertView.findViewById(R.id.reply_time);
				holder.zanCount = (TextView) convertView.findViewById(R.id.zan);
				holder.zanIcon = (ImageView) convertView.findViewById(R.id.reply_zanicon);
				holder.replyRegion = (LinearLayout) convertView.findViewById(R.id.reply_reply_region);
				holder.lineLong = convertView.findViewById(R.id.line_long);
				holder.lineShort = convertView.findViewById(R.id.lin_short);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (getItemViewType(position) == 0) {
			if (position == 0 && hotCommentList.size() != 0) {
				holder.titleView.setText("热门评论(" + hotCommentList.size() + ")");
			} else {
				holder.titleView.setText("最新评论(" + mTopic.replayCount + ")");
			}
		} else {
			// The last row of each section gets the long divider.
			boolean lastOfSection = position == getCount() - 1
					|| getItemViewType(position + 1) == 0;
			holder.lineLong.setVisibility(lastOfSection ? View.VISIBLE : View.GONE);
			holder.lineShort.setVisibility(lastOfSection ? View.GONE : View.VISIBLE);
			bindReplyData(holder, (SmallTreeFirstReply) getItem(position));
		}
		return convertView;
	}

	private void bindReplyData(ViewHolder holder, SmallTreeFirstReply firstReply) {
		holder.content.setText(TextUtils.isEmpty(firstReply.content) ? firstReply.content : firstReply.content.trim());
		holder.name.setText(firstReply.userName);
		if (TextUtils.isEmpty(firstReply.schoolName)) {
			holder.schoolName.setVisibility(View.GONE);
		} else {
			holder.schoolName.setVisibility(View.VISIBLE);
			holder.schoolName.setText(firstReply.schoolName);
		}
		String timeAfterFormat = TimeUtil.formatTime(firstReply.createTime);
		holder.time.setText(TextUtils.isEmpty(timeAfterFormat) ? firstReply.createTime : timeAfterFormat);
		holder.zanCount.setText(firstReply.praiseCount + "");
		holder.zanIcon.setImageResource(firstReply.getZanState() ? R.drawable.bt_zan1_new : R.drawable.bt_zan_new);
		holder.gagIcon.setVisibility(firstReply.ifBanTalking ? View.VISIBLE : View.GONE);
		holder.isManager.setVisibility(firstReply.ifManager ? View.VISIBLE : View.GONE);
		String avatar = firstReply.avatar;
		if (avatar != null && !avatar.contains("http://") && !avatar.contains("https://")) {
			avatar = IP.BASE_IMG + avatar;
		}
		Glide.with(context).load(avatar).asBitmap().transform(circleTransformation)
				.placeholder(R.drawable.pic_headpic_default)
				.error(R.drawable.pic_headpic_default)
				.into(holder.headView);
		holder.replyRegion.removeAllViews();
		if (firstReply.secondCommentList == null || firstReply.secondCommentList.size() == 0) {
			holder.replyRegion.setVisibility(View.GONE);
		} else {
			holder.replyRegion.setVisibility(View.VISIBLE);
			// At most three second-level replies are shown inline.
			for (int i = 0; i < firstReply.secondCommentList.size() && i < 3; i++) {
				SmallTreeSecondReply secondReply = firstReply.secondCommentList.get(i);
				BBsSecondReplyItem replyItem = new BBsSecondReplyItem(context);
				if (TextUtils.isEmpty(secondReply.toUserName)) {
					replyItem.mName.setText(secondReply.userName);
				} else {
					replyItem.mName.setText(secondReply.userName + " 回复 " + secondReply.toUserName);
				}
				replyItem.mContent.setText(secondReply.content);
				holder.replyRegion.addView(replyItem);
			}
		}
	}

	private class ViewHolder {
		TextView titleView;
		TextView name;
		TextView schoolName;
		TextView time;
		TextView zanCount;
		ImageView zanIcon;
		TextView content;
		ImageView gagIcon;
		ImageView isManager;
		ImageView headView;
		LinearLayout replyRegion;
		View lineLong;
		View lineShort;
	}
}
