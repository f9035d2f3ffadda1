/*
 * Fills a ListView with a topic's replies, grouped as an optional hot-comments section and a
 * newest-comments section, each led by a title row. getCount, getItemViewType and getItem share
 * one position scheme: title rows take index 0 and, when both lists have entries, the slot right
 * after the hot entries. getView recycles two row layouts and hands reply rows to bindReplyData,
 * which fills names, time, praise state, avatar and up to three nested replies plus a "view all"
 * link. Praise taps go to the hosting SmallTreeContentActivity, and the tapped reply is remembered
 * so its next bind plays the praise animation once.
 */
package com.ralnoto.wisdomtree.newforum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.base.AbleApplication;
import com.ralnoto.wisdomtree.network.IP;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeFirstReply;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeSecondReply;
import com.ralnoto.wisdomtree.newforum.bean.SmallTreeTopic;
import com.ralnoto.wisdomtree.newforum.utils.TimeUtil;
import com.ralnoto.wisdomtree.utils.GlideUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Context must be a SmallTreeContentActivity, because praise taps, toasts and the "view all" link
 * cast it to that type.
 */
public class SmallTreeContentAdapter extends BaseAdapter {
	/**
	 * Both lists are kept by reference and read on every call, so changes the caller makes to them
	 * appear on the next layout pass.
	 */
	private ArrayList<SmallTreeFirstReply> hotCommentList;
	private ArrayList<SmallTreeFirstReply> newestCommentList;
	private Context context;
	private GlideUtils.CropCircleTransformation circleTransformation;
	/**
	 * Receives taps and long presses on nested replies; it stays null until setReplyClickListener
	 * is called, and then those gestures do nothing.
	 */
	private SmallTreeContentActivity.OnReplySecondClickListener replyClickListener;
	private SmallTreeTopic mTopic;
	/**
	 * Reply whose praise was last tapped; bindReplyData clears it after playing the animation once
	 * for that reply.
	 */
	private SmallTreeFirstReply mZanReply;

	public SmallTreeContentAdapter(Context context,
			ArrayList<SmallTreeFirstReply> hot,
			ArrayList<SmallTreeFirstReply> newest, SmallTreeTopic topic) {
		this.context = context;
		mTopic = topic;
		hotCommentList = hot;
		newestCommentList = newest;
		// One circle-crop transformation is created up front and reused for every avatar load.
		circleTransformation = new GlideUtils.CropCircleTransformation(context);

	}

	/*
	 * 一级回复点赞
	 */
	private final View.OnClickListener firstReplyZanListener = new View.OnClickListener() {
		// Tapping the praise area of a reply row asks the activity to toggle praise, passing the
		// reply stored in the view's tag and its current praise state.
		@Override
		public void onClick(View view) {
			// Without a logged-in user id a toast is shown and no request is made.
			if (TextUtils.isEmpty(AbleApplication.userId)) {
				((SmallTreeContentActivity) context)
						.showToast("登录后才可以点赞哦");
				return;
			}
			// The tag is set by getView on each bind, so a recycled row always points at the reply
			// it currently shows.
			if (view.getTag() != null
					&& view.getTag() instanceof SmallTreeFirstReply) {
				// 是否点赞
				boolean isZan = ((SmallTreeFirstReply) view.getTag())
						.getZanState();
				((SmallTreeContentActivity) context).praiseReply(
						(SmallTreeFirstReply) view.getTag(), isZan);
				// Remembered so the next bind of this reply, once it shows as praised, can animate
				// the icon.
				mZanReply = (SmallTreeFirstReply) view.getTag();
			}

		}
	};

	/**
	 * Each non-empty list adds one title row. For example, 2 hot and 3 newest give 2 + 3 + 2 = 7
	 * rows, while 0 hot and 3 newest give 4.
	 */
	@Override
	public int getCount() {
		if (newestCommentList.size() == 0 && hotCommentList.size() == 0) {
			return 0;
		} else if (hotCommentList.size() == 0) {
			return newestCommentList.size() + 1;
		} else if (newestCommentList.size() == 0) {
			return hotCommentList.size() + 1;
		} else {
			return hotCommentList.size() + newestCommentList.size() + 2;
		}

	}

	/**
	 * Type 0 is a title and type 1 is a reply. With 2 hot replies, positions 0 and 3 are titles;
	 * with no hot replies only position 0 is.
	 */
	@Override
	public int getItemViewType(int position) {
		if (hotCommentList.size() == 0) {
			if (position == 0) {
				return 0;
			} else {
				return 1;
			}
		} else {
			if (position == 0 || position == hotCommentList.size() + 1) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Maps a reply position back to its list. With 2 hot replies, positions 1 and 2 are hot
	 * indexes 0 and 1, and position 4 is newest index 4 - 2 - 2 = 0. Title positions return null.
	 */
	@Override
	public Object getItem(int position) {
		Object object = null;
		// Any exception, such as an index outside a list, is printed and null is returned instead.
		try {
			if (getItemViewType(position) == 1) {
				object = hotCommentList.size() == 0 ? newestCommentList
						.get(position - 1) : (position <= hotCommentList.size() ? hotCommentList
						.get(position - 1) : newestCommentList.get(position - 2
						- hotCommentList.size()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports the same id, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder mHolder;
		// The layout is chosen by view type, and ListView only hands back a convertView of the
		// same type, so each holder's fields fit its layout.
		if (convertView == null) {
			if (getItemViewType(position) == 0) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.small_tree_reply_title, parent, false);
				mHolder = new MyViewHolder(convertView);
				mHolder.titleView = (TextView) convertView
						.findViewById(R.id.textView);
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.new_forum_reply_item, parent, false);
				mHolder = new MyViewHolder(convertView);
				mHolder.content = (TextView) convertView
						.findViewById(R.id.reply_content);
				mHolder.headView = (ImageView) convertView
						.findViewById(R.id.head_pic);
				mHolder.gagIcon = (ImageView) convertView
						.findViewById(R.id.gag_icon);
				mHolder.isManager = (ImageView) convertView
						.findViewById(R.id.isManager);
				mHolder.isLouzhu = (ImageView) convertView
						.findViewById(R.id.isLouzhu);
				mHolder.name = (TextView) convertView
						.findViewById(R.id.reply_name);
				mHolder.schoolName = (TextView) convertView
						.findViewById(R.id.reply_schoolname);
				mHolder.time = (TextView) convertView
						.findViewById(R.id.reply_time);
				mHolder.zanCount = (TextView) convertView.findViewById(R.id.zan);
				mHolder.zanIcon = (ImageView) convertView
						.findViewById(R.id.reply_zanicon);
				mHolder.replyRegion = (LinearLayout) convertView
						.findViewById(R.id.reply_reply_region);
				mHolder.lineLong = convertView.findViewById(R.id.line_long);
				mHolder.lineShort = convertView.findViewById(R.id.lin_short);
				mHolder.zanRegion = (LinearLayout) convertView
						.findViewById(R.id.zan_click_region);
				// The shared praise listener is attached once per inflated reply row; the reply it
				// acts on comes from the tag set on each bind.
				mHolder.zanRegion.setOnClickListener(firstReplyZanListener);
			}
			convertView.setTag(mHolder);
		} else {
			mHolder = (MyViewHolder) convertView.getTag();
		}
		mHolder.currentPosition = position;
		SmallTreeFirstReply firstReply;
		// With no hot replies there is only the newest section, and its last reply sits at
		// position newestCommentList.size().
		if (hotCommentList.size() == 0) {
			if (getItemViewType(position) == 0) {
				// The newest title shows the topic's total comment count, not the size of the
				// loaded list.
				mHolder.titleView.setText("最新评论(" + mTopic.commentCount + ")");
			} else {
				if (position == newestCommentList.size()) {
					showLineLong(true, mHolder);
				} else {
					showLineLong(false, mHolder);
				}
				firstReply = (SmallTreeFirstReply) getItem(position);
				mHolder.zanRegion.setTag(firstReply);
				bindReplyData(mHolder, firstReply);
			}
		} else {
			// With hot replies present, position 0 is the hot title and hot.size() + 1 is the
			// newest title.
			if (position == 0) {
				mHolder.titleView.setText("热门评论(" + hotCommentList.size() + ")");
			} else if (getItemViewType(position) == 0 && position != 0) {
				mHolder.titleView.setText("最新评论(" + mTopic.commentCount + ")");
			} else if (getItemViewType(position) == 1
					&& position <= hotCommentList.size()) {
				// The last row of each section gets the long divider and the others the short one.
				// With 2 hot and 3 newest, positions 2 and 6 are long.
				if (position == hotCommentList.size()) {
					showLineLong(true, mHolder);
				} else {
					showLineLong(false, mHolder);
				}
				firstReply = (SmallTreeFirstReply) getItem(position);
				mHolder.zanRegion.setTag(firstReply);
				bindReplyData(mHolder, firstReply);
			} else if (getItemViewType(position) == 1
					&& position > hotCommentList.size()) {
				if (position == hotCommentList.size() + newestCommentList.size()
						+ 1) {
					showLineLong(true, mHolder);
				} else {
					showLineLong(false, mHolder);
				}
				firstReply = (SmallTreeFirstReply) getItem(position);
				mHolder.zanRegion.setTag(firstReply);
				bindReplyData(mHolder, firstReply);
			}
		}

		return convertView;

	}

	/**
	 * Fills one reply row. Each visibility and image is set in both branches because recycled rows
	 * keep the state of the reply they showed before.
	 */
	private void bindReplyData(MyViewHolder holder,
			final SmallTreeFirstReply firstReply) {

		// Empty or null content is set as is; otherwise surrounding whitespace is trimmed.
		if (TextUtils.isEmpty(firstReply.content)) {
			holder.content.setText(firstReply.content);
		} else {
			holder.content.setText(firstReply.content.trim());
		}
		// Manager replies show the admin name, colour and school from NewForumFragment instead of
		// the poster's own.
		if (firstReply.ifManager) {
			holder.name.setText(NewForumFragment.adminName);
			holder.name.setTextColor(Color
					.parseColor(NewForumFragment.adminNameColor));
			holder.schoolName.setVisibility(View.VISIBLE);
			holder.schoolName.setText(NewForumFragment.adminSchool);
		} else {
			holder.name.setText(firstReply.userName);
			holder.name.setTextColor(Color.parseColor("#333333"));
			if (!TextUtils.isEmpty(firstReply.schoolName)) {
				holder.schoolName.setText(firstReply.schoolName);
				holder.schoolName.setVisibility(View.VISIBLE);
			} else {
				holder.schoolName.setVisibility(View.GONE);
			}
		}

		// Falls back to the raw createTime string when TimeUtil returns nothing.
		String timeAfterFormat = TimeUtil.formatTime(firstReply.createTime);
		if (TextUtils.isEmpty(timeAfterFormat)) {
			holder.time.setText(firstReply.createTime);
		} else {
			holder.time.setText(timeAfterFormat);
		}
		holder.zanCount.setText(firstReply.praiseCount + "");
		// ifPraise may be null, which counts as not praised.
		if (firstReply.ifPraise != null && firstReply.ifPraise) {
			holder.zanIcon.setImageResource(R.drawable.bt_zan1_new);
			// The ids are compared as strings, and mZanReply is cleared so the animation plays
			// only once per tap.
			if (mZanReply != null
					&& TextUtils.equals(mZanReply.id + "", firstReply.id + "")) {
				PraiseAnimatorHelper.doPraiseAnimator(holder.zanIcon);
				mZanReply = null;
			}
		} else {
			holder.zanIcon.setImageResource(R.drawable.bt_zan_new);
		}
		if (firstReply.ifBanTalking) {
			holder.gagIcon.setVisibility(View.VISIBLE);
		} else {
			holder.gagIcon.setVisibility(View.GONE);
		}
		if (firstReply.ifManager) {
			holder.isManager.setVisibility(View.VISIBLE);
		} else {
			holder.isManager.setVisibility(View.GONE);
		}

		if (firstReply.avatar != null) {
			if (firstReply.avatar.contains("http://")
					|| firstReply.avatar.contains("https://")) {
				Glide.with(context).load(firstReply.avatar).asBitmap()
						.transform(circleTransformation)
						.placeholder(R.drawable.pic_headpic_default)
						.error(R.drawable.pic_headpic_default)
						.into(holder.headView);
			} else {
				Glide.with(context).load(IP.BASE_IMG + firstReply.avatar)
						.asBitmap().transform(circleTransformation)
						.placeholder(R.drawable.pic_headpic_default)
						.error(R.drawable.pic_headpic_default)
						.into(holder.headView);
			}
		} else {
			Glide.with(context).load(R.drawable.pic_headpic_default).asBitmap()
					.transform(circleTransformation).into(holder.headView);
		}
		// Nested reply views from the reply this row showed before are removed first, otherwise a
		// recycled row would pile them up.
		holder.replyRegion.removeAllViews();
		if (firstReply.secondCommentList == null
				|| firstReply.secondCommentList.size() == 0) {
			// 没有回复
			holder.replyRegion.setVisibility(View.GONE);
		} else {
			// 有回复
			holder.replyRegion.setVisibility(View.VISIBLE);
			addSecondRelpy(holder.replyRegion, firstReply);
		}
	}

	private void addSecondRelpy(LinearLayout contaniner,
			final SmallTreeFirstReply firstReply) {
		// Shows at most the first three nested replies, even if the list holds more.
		for (int i = 0; i < firstReply.secondCommentList.size() && i < 3; i++) {
			final SmallTreeSecondReply secondReply = firstReply.secondCommentList
					.get(i);

			BBsSecondReplyItem replyItem = new BBsSecondReplyItem(context);
			// With a reply target the name reads "sender 回复 target", and managers again show the
			// admin name as sender.
			if (!TextUtils.isEmpty(secondReply.toUserName)) {
				// 有被回复人
				if (secondReply.ifManager) {
					replyItem.mName.setText(NewForumFragment.adminName
							+ " 回复 " + secondReply.toUserName);
				} else {
					replyItem.mName.setText(secondReply.userName + " 回复 "
							+ secondReply.toUserName);
				}
			} else {
				if (secondReply.ifManager) {
					replyItem.mName.setText(NewForumFragment.adminName);
				} else {
					replyItem.mName.setText(secondReply.userName);
				}
			}
			if (TextUtils.isEmpty(secondReply.content)) {
				replyItem.mContent.setText(secondReply.content);
			} else {
				replyItem.mContent.setText(secondReply.content.trim());
			}
			contaniner.addView(replyItem);
			replyItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (replyClickListener != null) {
						replyClickListener.onReplySecondClick(firstReply,
								secondReply);
					}
				}
			});

			// Returning true consumes the long press, so no click follows it.
			replyItem.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (replyClickListener != null) {
						replyClickListener.onReplySecondLongClick(firstReply,
								secondReply, view);
					}
					return true;
				}
			});
		}
		// 判断最后是否添加查看全部回复按钮
		int hasShowCount = 3;
		// Decides whether a "view all" link is needed. With secondCommentCount 5 and 3 loaded,
		// addNum is 3 - 3 = 0 and more is 5 - 3 = 2, so the link says 2; with a count of 2 and 2
		// loaded, more is 2 - 3 = -1 and no link is added.
		int addNum = firstReply.secondCommentList.size()
				- (firstReply.secondCommentCount <= 3 ? firstReply.secondCommentCount
						: hasShowCount);

		int more = firstReply.secondCommentCount - (hasShowCount - addNum);
		if (more > 0) {
			// Density is cut to an int, so 1.5 becomes 1 and the padding uses whole multiples.
			int dp = (int) context.getResources().getDisplayMetrics().density;
			TextView mMore = new TextView(context);
			mMore.setTextColor(context.getResources().getColor(R.color.common));
			mMore.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			mMore.setText("查看全部" + (more) + "条评论");
			mMore.setPadding(6 * dp, 6 * dp, 6 * dp, 4 * dp);
			contaniner.addView(mMore);
			// Passed on as replyNum; in the example with count 5 this is 2 + 3 = 5.
			final int index = more + hasShowCount;
			mMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							SmallTreeReplyActivity.class);
					// The reply screen is started with request code 1000 on the hosting activity,
					// which handles its result.
					intent.putExtra("replyNum", index);
					intent.putExtra("firstReply", firstReply);
					intent.putExtra("topic", mTopic);
					((SmallTreeContentActivity) context).startActivityForResult(
							intent, 1000);
				}
			});
		}
	}

	/**
	 * Holder reused across both row types; title rows fill only titleView and reply rows leave it
	 * null, which is safe because rows are recycled only within their own type.
	 */
	public class MyViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView;
		public TextView name;
		public TextView schoolName;
		public TextView time;
		public TextView zanCount;
		public ImageView zanIcon;
		public TextView content;
		public ImageView gagIcon;
		public ImageView isLouzhu;
		public ImageView isManager;
		public ImageView headView;
		public LinearLayout replyRegion;
		public LinearLayout zanRegion;
		public View lineLong;
		public View lineShort;
		/**
		 * Updated on every bind to the position the row currently shows.
		 */
		public int currentPosition;

		public MyViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * 判断分割线是否显示长
	 * 
	 * @param isLong
	 *            true:长
	 */
	private void showLineLong(boolean isLong, MyViewHolder holder) {
		// Exactly one of the two dividers is visible after each call.
		if (isLong) {
			holder.lineShort.setVisibility(View.GONE);
			holder.lineLong.setVisibility(View.VISIBLE);
		} else {
			holder.lineShort.setVisibility(View.VISIBLE);
			holder.lineLong.setVisibility(View.GONE);
		}
	}

	/**
	 * Can be called after the list is shown, because the nested reply click handlers read this
	 * field when tapped.
	 */
	public void setReplyClickListener(
			SmallTreeContentActivity.OnReplySecondClickListener replyClickListener) {
		this.replyClickListener = replyClickListener;
	}
}
