/*
 * Shows TreeSalonRecyclerBean entries as cards from adapter_tree_salon_recycler_item and turns a
 * tap on a card's image into navigation. Each card's child views are cached in ViewHolder. On each
 * bind, videoSource, and for videoSource "2" also status, decide which parts show and what the
 * count text says, and a MyOnClick bound to the row index is attached. A tap starts LoginActivity
 * or posts an EventCenter holding a numeric code and the bean to the default EventBus. The
 * constructor's list is kept by reference and consulted on each bind and tap.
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

public class TreeRecyclerViewAdapterSee extends RecyclerView.Adapter<TreeRecyclerViewAdapterSee.ViewHolder> {
    // 数据源
    private Context context;
    /**
     * Kept by reference, so the adapter always sees the caller's current contents; null means no
     * rows.
     */
    private List<TreeSalonRecyclerBean> mDatas;

    public TreeRecyclerViewAdapterSee(Context context, List<TreeSalonRecyclerBean> datats) {
        this.context = context;
        this.mDatas = datats;
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items, so no bind ever reads from it.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The parent supplies layout params, and false leaves attaching the card to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_tree_salon_recycler_item, viewGroup, false);
        return new ViewHolder(view);
    }

    /**
     * Holds the child views found once per inflated card, so binding only sets their content.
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

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.adapter_tree_salon_item_image);
            name = (TextView) view.findViewById(R.id.adapter_tree_salon_item_name);
            time = (TextView) view.findViewById(R.id.adapter_tree_salon_item_time);
            tag = (TextView) view.findViewById(R.id.adapter_tree_salon_item_tag);
            tag1 = (TextView) view.findViewById(R.id.adapter_tree_salon_item_tag1);
            gifImg = (ImageView) view.findViewById(R.id.adapter_tree_salon_item_tag_gif);
            rightRl = (RelativeLayout) view.findViewById(R.id.adapter_tree_salon_item_tag_right_rl);
            title = (TextView) view.findViewById(R.id.adapter_tree_salon_item_title);
            count = (TextView) view.findViewById(R.id.adapter_tree_salon_item_count);
            vie = view.findViewById(R.id.adapter_tree_salon_item_fl_view);
        }
    }

    /**
     * 将数据与控件绑定
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Holders are reused across rows, so the view must be hidden again explicitly for every
        // row but the first.
        if (position == 0) {
            viewHolder.vie.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vie.setVisibility(View.GONE);
        }
//        未开始：标签--显示，时间--隐藏                观看人次定阅人数
//        进行中：标签--隐藏，时间--隐藏表情--显示   观看人次当前观看人数
//        已结束：标签--隐藏，时间--隐藏            观看人次历史观看人数

//        任意类型
        viewHolder.name.setText(mDatas.get(position).speakerName);//用户名称（老师）
        // Only videoSource "2" branches on status; other values and null take the final else.
        if ("2".equals(mDatas.get(position).videoSource)) {
            //直播
            if ("1".equals(mDatas.get(position).status)) {
                //进行中
                viewHolder.tag.setVisibility(View.GONE);
                // Every branch sets tag, time and rightRl visibility, so reuse of a holder cannot
                // leak an earlier row's layout.
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.rightRl.setVisibility(View.VISIBLE);
                // The GIF goes into gifImg only in this state, the one that shows rightRl.
                Glide.with(context).load(R.drawable.live_animation).asGif().into(viewHolder.gifImg);
                viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(position).watchCount)+"人观看");
            } else if ("0".equals(mDatas.get(position).status)) {
                //未开始
                viewHolder.rightRl.setVisibility(View.GONE);
                viewHolder.tag.setVisibility(View.VISIBLE);
                viewHolder.time.setVisibility(View.GONE);
                // The tag view shows planStartTime after formatting by CommonUtil.formatDateTime1.
                viewHolder.tag.setText(CommonUtil.formatDateTime1(mDatas.get(position).planStartTime));
                viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(position).watchCount)+"人想看");
            } else {
                //已结束
                viewHolder.rightRl.setVisibility(View.GONE);
                // Covers every status other than "1" and "0", null included.
                viewHolder.tag.setVisibility(View.GONE);
                viewHolder.time.setVisibility(View.GONE);
                viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(position).watchCount)+"人看过");
            }
        } else {
//            点播/录播
            viewHolder.rightRl.setVisibility(View.GONE);
            viewHolder.tag.setVisibility(View.GONE);
            viewHolder.time.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mDatas.get(position).duration)) {
                // The duration is scaled by 1000 before formatting, so "120" becomes 120000. A
                // value that does not parse as a long makes Long.valueOf throw
                // NumberFormatException.
                viewHolder.time.setText(CommonUtil.millisToStringShort(Long.valueOf(mDatas.get(position).duration) * 1000,false,true));
            } else {
                // The old text is cleared so a reused card shows no stale duration.
                viewHolder.time.setText("");
            }
            viewHolder.count.setText(CommonUtil.getStringNum(mDatas.get(position).watchCount)+"人看过");
        }
        viewHolder.title.setText(mDatas.get(position).liveName);
        CommonUtil.loadImage(context, mDatas.get(position).logoPic, viewHolder.imageView);
        // A fresh listener replaces the reused image view's previous one on each bind.
        viewHolder.imageView.setOnClickListener(new MyOnClick(position));
    }

    /**
     * Captures the row index at bind time and reads the bean at that index from the list when
     * clicked.
     */
    class MyOnClick implements View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            //type 1录播 2直播  videosource 1广播音频2视频直播3视频点播4会议直播5会议回放
            //广播音频
            if ("1".equals(mDatas.get(position).videoSource)) {
                // A true result from CommonUtil.isLogin() opens LoginActivity and posts nothing. A
                // false result posts an EventCenter with a code and the row's bean.
                if (CommonUtil.isLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    if ("1".equals(mDatas.get(position).videoSource)) {
                        //跳转广播
                        EventBus.getDefault().post(new EventCenter<>(25, mDatas.get(position)));
                    } else {
                        //跳转直播
                        EventBus.getDefault().post(new EventCenter<>(23, mDatas.get(position)));
                    }
                }
            } else {
                // videoSource "2" is checked with isLogin() in the same way, while all other
                // values, null included, post code 27 directly.
                if ("2".equals(mDatas.get(position).videoSource)) {
                    if (CommonUtil.isLogin()) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        if ("1".equals(mDatas.get(position).videoSource)) {
                            //跳转广播
                            EventBus.getDefault().post(new EventCenter<>(25, mDatas.get(position)));
                        } else {
                            //跳转直播
                            EventBus.getDefault().post(new EventCenter<>(23, mDatas.get(position)));
                        }
                    }
                } else {
                    //发送广播---播放录播或点播视频  27
                    EventBus.getDefault().post(new EventCenter<>(27, mDatas.get(position)));
                }
            }
        }
    }
}
