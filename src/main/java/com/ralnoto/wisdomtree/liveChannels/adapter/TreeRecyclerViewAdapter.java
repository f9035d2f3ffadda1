/*
 * Binds salon entries into RecyclerView rows built from one layout. For videoSource "2" the item's
 * status picks a live, scheduled or finished form; any other source gets a duration form. Each
 * bind sets the visibility of the tag, time and live block, writes the speaker, title, watch count
 * and cover image, and attaches a click listener to the cover. The listener reads the item's
 * videoSource and either opens LoginActivity or posts an EventCenter event carrying the item on
 * the default EventBus.
 */
package com.ralnoto.wisdomtree.liveChannels.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.bean.TreeSalonRecyclerBean;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.bumptech.glide.Glide;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TreeRecyclerViewAdapter extends RecyclerView.Adapter<TreeRecyclerViewAdapter.ViewHolder> {


    private Context context;
    private List<TreeSalonRecyclerBean> mDatas;
    private int type;

    public TreeRecyclerViewAdapter(Context context, List<TreeSalonRecyclerBean> datats, int type) {
        this.context = context;
        this.type = type;
        this.mDatas = datats;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never runs without data.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false keeps the layout's own layout
        // params, while RecyclerView adds the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_tree_salon_recycler_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Only the first row shows vie, and the else branch hides it on holders recycled from
        // position 0.
        if (i == 0) {
            viewHolder.vie.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vie.setVisibility(View.GONE);
        }
        viewHolder.name.setText(mDatas.get(i).speakerName);

        // Status "1" shows the animated block and a count ending in 人观看 (watching). Status "0"
        // shows planStartTime formatted into tag, ending in 人想看 (want to watch). Any other status
        // hides all three views and ends in 人看过 (have watched). Every branch sets tag, time and
        // rightRl explicitly because holders are recycled.
        if ("2".equals(mDatas.get(i).videoSource)) {
            if ("1".equals(mDatas.get(i).status)) {
                viewHolder.tag.setVisibility(View.GONE);
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.rightRl.setVisibility(View.VISIBLE);
                // The GIF is loaded into gifImg again on every bind of a live row.
                Glide.with(context).load(R.drawable.live_animation).asGif().into(viewHolder.gifImg);
                viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(i).watchCount) + "人观看");
            } else if ("0".equals(mDatas.get(i).status)) {
                viewHolder.rightRl.setVisibility(View.GONE);
                viewHolder.tag.setVisibility(View.VISIBLE);
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.tag.setText(CommonUtil.formatDateTime1(mDatas.get(i).planStartTime));
                viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(i).watchCount) + "人想看");
            } else {
                viewHolder.rightRl.setVisibility(View.GONE);
                viewHolder.tag.setVisibility(View.GONE);
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(i).watchCount) + "人看过");
            }
        } else {
            // Any videoSource other than "2", null included, shows only the time view.
            viewHolder.rightRl.setVisibility(View.GONE);
            viewHolder.tag.setVisibility(View.GONE);
            viewHolder.time.setVisibility(View.VISIBLE);
            // duration is in seconds, for example "90" becomes 90000 ms. A non-numeric value makes
            // Long.valueOf throw NumberFormatException. An empty value clears the time text.
            if (!TextUtils.isEmpty(mDatas.get(i).duration)) {
                viewHolder.time.setText(CommonUtil.millisToStringShort(Long.valueOf(mDatas.get(i).duration) * 1000, false, true));
            } else {
                viewHolder.time.setText("");
            }
            viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(i).watchCount) + "人看过");
        }

        // Title and cover are set outside the branches, so a recycled holder always gets the
        // current item's text and image.
        viewHolder.title.setText(mDatas.get(i).liveName);
        CommonUtil.loadImage(context, mDatas.get(i).logoPic, viewHolder.imageView);
        // A new listener per bind keeps the captured index matched to the item now in this holder.
        // Only the cover image reacts to clicks.
        viewHolder.imageView.setOnClickListener(new MyOnClick(i));
    }

    /**
     * Holds one row's child views, looked up once when RecyclerView creates the holder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView name;
        public TextView time;
        public TextView tag;
        public TextView tag1;
        public ImageView gifImg;
        public RelativeLayout rightRl;
        public TextView title;
        public TextView count;
        public View vie;

        public ViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.adapter_tree_salon_item_image);
            name = (TextView) v.findViewById(R.id.adapter_tree_salon_item_name);
            time = (TextView) v.findViewById(R.id.adapter_tree_salon_item_time);
            tag = (TextView) v.findViewById(R.id.adapter_tree_salon_item_tag);
            tag1 = (TextView) v.findViewById(R.id.adapter_tree_salon_item_tag1);
            gifImg = (ImageView) v.findViewById(R.id.adapter_tree_salon_item_tag_gif);
            rightRl = (RelativeLayout) v.findViewById(R.id.adapter_tree_salon_item_tag_right_rl);
            title = (TextView) v.findViewById(R.id.adapter_tree_salon_item_title);
            count = (TextView) v.findViewById(R.id.adapter_tree_salon_item_count);
            vie = v.findViewById(R.id.adapter_tree_salon_item_fl_view);
        }
    }

    /**
     * Click handler for the cover. position is the index given to onBindViewHolder and is read
     * from mDatas only at click time.
     */
    class MyOnClick implements View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // For videoSource "1" or "2", a true CommonUtil.isLogin() opens LoginActivity and
            // posts nothing. Otherwise "1" posts code 25 and "2" posts code 23, each with the
            // item. Any other value, null included, posts code 27.
            if ("1".equals(mDatas.get(position).videoSource) || "2".equals(mDatas.get(position).videoSource)) {
                if (CommonUtil.isLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    if ("1".equals(mDatas.get(position).videoSource)) {
                        EventBus.getDefault().post(new EventCenter<>(25, mDatas.get(position)));
                    } else {
                        EventBus.getDefault().post(new EventCenter<>(23, mDatas.get(position)));
                    }
                }
            } else {
                EventBus.getDefault().post(new EventCenter<>(27, mDatas.get(position)));
            }
        }
    }

}
