/*
 * Binds a list of BackBean replay entries into rows of the shared hot-recommend item layout,
 * showing speaker, title, watch count and cover image while hiding the time and tag views. getView
 * reuses each row's ViewHolder through the view tag, and refreshData swaps in a new list and
 * redraws. Tapping a cover opens LoginActivity when CommonUtil.isLogin() returns true. Otherwise
 * it passes that row's bean to the listener registered through setOnVideoEventListener, and rows
 * without a liveId do nothing.
 */
package com.ralnoto.wisdomtree.liveChannels.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.bean.BackBean;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.login.LoginActivity;

import java.util.List;

/**
 * 直播频道界面里面的高亮回放适配器
 */
public class HighlightReplayAdapter extends BaseAdapter {
    private Context context;
    /**
     * Replaced as a whole by refreshData; null is allowed and shows as an empty list.
     */
    List<BackBean> nameArray;

    public HighlightReplayAdapter(Context context, List<BackBean> list) {
        this.context = context;
        nameArray = list;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list appear at the next notify
     * or redraw.
     */
    public void refreshData(List<BackBean> list) {
        nameArray = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so getView is never reached without
        // data.
        return nameArray != null && nameArray.size() > 0 ? nameArray.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the BackBean at that index.
        return position;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hot_recommend_item, null, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.adapter_hot_recommend_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_time);
            holder.tag = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_tag);
            holder.title = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_title);
            holder.count = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_count);
            holder.adapter_hot_recommend_item_count_view = convertView
                    .findViewById(R.id.adapter_hot_recommend_item_count_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the last row shows the count footer view. Every other row hides it, which also
        // resets a recycled row that last held the final position.
        if (position == nameArray.size() - 1) {
            holder.adapter_hot_recommend_item_count_view.setVisibility(View.VISIBLE);
        } else {
            holder.adapter_hot_recommend_item_count_view.setVisibility(View.GONE);
        }
        // A null or empty speaker name is written as an empty string, so a recycled row does not
        // keep the previous row's name.
        if (!TextUtils.isEmpty(nameArray.get(position).speakerName)) {
            holder.name.setText(nameArray.get(position).speakerName);
        } else {
            holder.name.setText("");
        }

        holder.time.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(nameArray.get(position).liveName)) {
            holder.title.setText(nameArray.get(position).liveName);
        } else {
            holder.title.setText("");
        }
        holder.tag.setVisibility(View.GONE);

        // The watch count is formatted by CommonUtil.getStringNum and followed by the "人看过"
        // suffix.
        holder.count.setText(CommonUtil.getStringNum(nameArray.get(position).watchCount) + "人看过");
        CommonUtil.loadImage(context, nameArray.get(position).logoPic, holder.imageView);
        // A new listener is set on every bind, so a recycled view always reports its current
        // position.
        holder.imageView.setOnClickListener(new MyOnClick(position));
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView time;
        TextView tag;
        TextView title;
        TextView count;
        View adapter_hot_recommend_item_count_view;
    }

    class MyOnClick implements android.view.View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The login check runs first. Only when it returns false can a non-empty liveId lead
            // to the listener call.
            if (CommonUtil.isLogin()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else if (!TextUtils.isEmpty(nameArray.get(position).liveId)) {
                doListener(nameArray.get(position));
            }
        }
    }

    private OnVideoEventListener onVideoEventListener;

    public interface OnVideoEventListener {
        void onVideoEvent(BackBean backBean, Object... obj);
    }

    public void setOnVideoEventListener(OnVideoEventListener onVideoEventListener) {
        this.onVideoEventListener = onVideoEventListener;
    }

    /**
     * The callback is dropped when no listener is set. With no extra arguments, obj arrives as an
     * empty array.
     */
    public void doListener(BackBean backBean, Object... obj) {
        if (onVideoEventListener != null) {
            onVideoEventListener.onVideoEvent(backBean, obj);
        }
    }
}
