/*
 * Binds HotRecommendBean entries into the hot-recommend item layout with speaker, formatted
 * duration, channel tag, title, watch count and cover image. getView fills a cached ViewHolder per
 * row, and each cover gets a click listener tied to its position. Clicks are routed by
 * videoSource: sources "1" and "2" first check CommonUtil.isLogin() and may open LoginActivity.
 * The remaining cases post an EventBus EventCenter carrying event code 14 or 15, the bean and its
 * position.
 */
package com.ralnoto.wisdomtree.liveChannels.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.bean.HotRecommendBean;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.login.LoginActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HotRecommendAdapter extends BaseAdapter {
    private List<HotRecommendBean> nameArray;
    private Activity context;

    public HotRecommendAdapter(Activity context, List<HotRecommendBean> list) {
        this.context = context;
        this.nameArray = list;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows.
        return nameArray != null && nameArray.size() > 0 ? nameArray.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the bean itself, unlike getItemId, which returns the index.
        return nameArray.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hot_recommend_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.adapter_hot_recommend_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_time);
            holder.tag = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_tag);
            holder.title = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_title);
            holder.count = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tag.setVisibility(View.VISIBLE);
        holder.name.setText(nameArray.get(position).speakerName);
        // The duration is read as whole seconds; for example "90" becomes 90000 ms before
        // formatting. A value that is not a decimal number makes Long.valueOf throw
        // NumberFormatException and stops the bind.
        if (!TextUtils.isEmpty(nameArray.get(position).duration)) {
            holder.time.setText(CommonUtil.millisToStringShort(Long.valueOf(nameArray.get(position).duration) * 1000, false, true));
        } else {
            holder.time.setText("");
        }

        // The tag view is shown only when channelName is non-empty, so a recycled row does not
        // keep an earlier row's tag.
        if (!TextUtils.isEmpty(nameArray.get(position).channelName)) {
            holder.tag.setVisibility(View.VISIBLE);
            holder.tag.setText(nameArray.get(position).channelName);
        } else {
            holder.tag.setVisibility(View.GONE);
        }
        holder.title.setText(nameArray.get(position).liveName);
        // Sets the title's horizontal text scale back to 1 on every bind.
        holder.title.setTextScaleX(1);
        holder.count.setText(CommonUtil.getStringNum(nameArray.get(position).watchCount) + "人看过");
        // The listener is replaced on every bind so a recycled view reports its current position.
        holder.imageView.setOnClickListener(new MyOnClick(position));
        CommonUtil.loadImage(context, nameArray.get(position).logoPic, holder.imageView);
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView time;
        TextView tag;
        TextView title;
        TextView count;
    }

    class MyOnClick implements android.view.View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Source "1" or "2" with isLogin() true opens LoginActivity. Otherwise source "1"
            // posts code 14 and source "2" posts nothing. Any other value, including null, posts
            // code 15 with no login check.
            if ("1".equals(nameArray.get(position).videoSource) || "2".equals(nameArray.get(position).videoSource)) {
                // 视频来源为 1 或 2 时先检查登录状态
                if (CommonUtil.isLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else if ("1".equals(nameArray.get(position).videoSource)) {
                    EventBus.getDefault().post(new EventCenter<>(14, nameArray.get(position), position));
                }
            } else {
                EventBus.getDefault().post(new EventCenter<>(15, nameArray.get(position), position));
            }
        }
    }
}
