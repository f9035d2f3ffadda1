/*
 * Binds a list of TreeSalonRecyclerBean items to list rows and turns taps on a row's image into
 * EventBus posts. getView inflates a row once, keeps its child views in a holder stored on the
 * row's tag, and on every bind chooses a display mode from videoSource and status. setRefreshData
 * swaps the whole list and redraws. Click listeners look the item up at click time, so they read
 * whichever list is current then.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonRecyclerBean;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.liveChannels.view.TreeSalonFragment;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.bumptech.glide.Glide;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TreeSalonFragmentAdapter extends BaseAdapter {
    /**
     * Stored as given and may be null, which getCount treats as an empty list.
     */
    private List<TreeSalonRecyclerBean> mDatas;
    private Context context;

    public TreeSalonFragmentAdapter(List<TreeSalonRecyclerBean> mDatas, Context context) {
        this.mDatas = mDatas;
        this.context = context;
    }

    /**
     * Replaces the list reference rather than its contents; notifyDataSetChanged then makes the
     * view call getCount and getView again.
     */
    public void setRefreshData(List<TreeSalonRecyclerBean> mDatas) {
        this.mDatas = mDatas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows, so no row is requested from a missing list.
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        holder viewHolder;
        // A null convertView means no recycled row is available; a recycled row's holder already
        // points at its children, so the findViewById calls are skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_tree_salon_child_item, parent, false);
            viewHolder = new holder();
            viewHolder.imageView = convertView.findViewById(R.id.adapter_tree_salon_child_item_image);
            viewHolder.name = convertView.findViewById(R.id.adapter_tree_salon_child_item_name);
            viewHolder.time = convertView.findViewById(R.id.adapter_tree_salon_child_item_time);
            viewHolder.tag = convertView.findViewById(R.id.adapter_tree_salon_child_item_tag);
            viewHolder.title = convertView.findViewById(R.id.adapter_tree_salon_child_item_title);
            viewHolder.count = convertView.findViewById(R.id.adapter_tree_salon_child_item_count);
            viewHolder.tag1 = convertView.findViewById(R.id.adapter_tree_salon_item_tag1);
            viewHolder.gifImg = convertView.findViewById(R.id.adapter_tree_salon_item_tag_gif);
            viewHolder.rightRl = convertView.findViewById(R.id.adapter_tree_salon_item_tag_right_rl);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (holder) convertView.getTag();
        }

        viewHolder.name.setText(mDatas.get(position).speakerName);
        // Every branch sets the visibility of rightRl, tag and time, because a recycled row keeps
        // the previous item's settings. For videoSource "2", status "1" shows the animated badge
        // and a "watching" count, "0" shows the formatted planned start time and a "want to watch"
        // count, and any other status shows a "watched" count.
        if ("2".equals(mDatas.get(position).videoSource)) {
            if ("1".equals(mDatas.get(position).status)) {
                viewHolder.tag.setVisibility(View.GONE);
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.rightRl.setVisibility(View.VISIBLE);
                // 使用Glide加载图片
                Glide.with(context).load(R.drawable.live_animation).asGif().into(viewHolder.gifImg);

                viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(position).watchCount) + "人观看");
            } else if ("0".equals(mDatas.get(position).status)) {
                viewHolder.rightRl.setVisibility(View.GONE);
                viewHolder.tag.setVisibility(View.VISIBLE);
                viewHolder.time.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(mDatas.get(position).planStartTime)) {
                    viewHolder.tag.setText(CommonUtil.formatDateTime1(mDatas.get(position).planStartTime));
                } else {
                    viewHolder.tag.setText("");
                }
                viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(position).watchCount) + "人想看");
            } else {
                viewHolder.rightRl.setVisibility(View.GONE);
                viewHolder.tag.setVisibility(View.GONE);
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(position).watchCount) + "人看过");
            }

        } else {
            // Rows with any other videoSource, null included, show a duration instead of a status
            // badge.
            viewHolder.rightRl.setVisibility(View.GONE);
            viewHolder.tag.setVisibility(View.GONE);
            // The duration text is multiplied by 1000 into milliseconds, e.g. "90" becomes 90000.
            // Text that is not a whole number makes Long.valueOf throw NumberFormatException.
            viewHolder.time.setVisibility(View.VISIBLE);
            // duration is given in seconds
            if (!TextUtils.isEmpty(mDatas.get(position).duration))
                viewHolder.time.setText(CommonUtil.millisToStringShort(Long.valueOf(mDatas.get(position).duration) * 1000, false, true));
            else
                viewHolder.time.setText("");

            viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(position).watchCount) + "人看过");
        }
        viewHolder.title.setText(mDatas.get(position).liveName);

        CommonUtil.loadImage(context, mDatas.get(position).logoPic, viewHolder.imageView);
        // Only the image is clickable. A new listener replaces the recycled row's listener, so it
        // carries this row's position.
        viewHolder.imageView.setOnClickListener(new MyOnClick(position));
        return convertView;
    }

    /**
     * Keeps only the position, so the item is looked up in mDatas when the tap happens.
     */
    class MyOnClick implements View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // videoSource "1" posts event code 36 and "2" posts 34, both only when
            // CommonUtil.isLogin() returns false. When it returns true, the tap opens
            // LoginActivity and posts nothing. Any other value, null included, posts 38 with no
            // login check.
            if ("1".equals(mDatas.get(position).videoSource) || "2".equals(mDatas.get(position).videoSource)) {
                if (CommonUtil.isLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                if ("1".equals(mDatas.get(position).videoSource)) {
                    TreeSalonFragment.index = 0;
                    EventBus.getDefault().post(new EventCenter<TreeSalonRecyclerBean>(36, mDatas.get(position)));
                } else {
                    TreeSalonFragment.index = 0;
                    EventBus.getDefault().post(new EventCenter<TreeSalonRecyclerBean>(34, mDatas.get(position)));
                }
            } else {
                TreeSalonFragment.index = 0;
                EventBus.getDefault().post(new EventCenter<TreeSalonRecyclerBean>(38, mDatas.get(position)));


            }
        }
    }


    /**
     * Holds a row's child views, found once when the row is inflated and reused each time the row
     * is recycled.
     */
    public static class holder {
        public ImageView imageView;
        public TextView name;
        public TextView count;
        public TextView time;
        public TextView tag;
        public TextView tag1;
        public TextView title;

        public ImageView gifImg;
        public RelativeLayout rightRl;
    }
}
