/*
 * Feeds a list of live courses and upcoming previews, drawing each LivePreviewListBean with one of
 * two layouts picked by its type. VALUE_LIVE_LIST rows show a live banner with an animated GIF.
 * VALUE_LIVE_PREVIEW rows show date, time, a reservation label and a section header. The shared
 * isLive, isFirst and maps state decides which single preview row shows that header:
 * adapterRefresh works it out from data order before notifying, and getView can set it while
 * binding. Reservation taps go out through OnPreListener, live banner taps through the optional
 * OnVideoEventListener via doListener, and preview body taps open NotlivingActivity or
 * LoginActivity depending on CommonUtil.isLogin().
 */
package com.ralnoto.wisdomtree.liveChannels.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.liveChannels.bean.LivePreviewListBean;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.GlideRoundTransform;
import com.ralnoto.wisdomtree.liveChannels.utils.LogUtil;
import com.ralnoto.wisdomtree.livecourse.activity.NotlivingActivity;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.List;

public class LivePreviewListAdapter extends BaseAdapter {

    List<LivePreviewListBean> datas;
    Context context;
    /**
     * These two values must equal the type values stored in the beans and stay within 0..1, since
     * getViewTypeCount reports two types.
     */
    public static final int VALUE_LIVE_LIST = 0;
    public static final int VALUE_LIVE_PREVIEW = 1;
    /**
     * Set only by the constructor; MyOnClick calls it without a null check.
     */
    public OnPreListener mOnPreListener;
    /**
     * Optional, and set through setOnVideoEventListener; doListener skips the call while it is
     * null.
     */
    private OnVideoEventListener onVideoEventListener;
    /**
     * Only the key "tag" is used, and it holds the one position whose preview header is visible.
     */
    HashMap<String, Integer> maps = new HashMap<String, Integer>();
    /**
     * Between refreshes these flags only change one way. isLive turns true when any live row
     * binds, and isFirst turns false at the first preview row bound after that. adapterRefresh
     * sets them and maps again from the new list.
     */
    boolean isFirst = true;
    boolean isLive = false;

    /**
     * The constructor leaves maps empty and the flags at their defaults, so until adapterRefresh
     * runs, the header position comes from the isFirst branch in getView.
     */
    public LivePreviewListAdapter(List<LivePreviewListBean> datas, Context context, OnPreListener onPreListener) {
        this.datas = datas;
        this.context = context;
        this.mOnPreListener = onPreListener;
    }

    /**
     * Resets the flags and map and then scans the new list in order. Example with types [1, 0, 1]:
     * at i=0 the preview is skipped because isLive is still false, i=1 sets isLive, and i=2 stores
     * tag=2 and clears isFirst. A null list skips the loop and leaves isLive false.
     */
    public void adapterRefresh(List<LivePreviewListBean> datas) {
        this.datas = datas;
        isLive = false;
        isFirst = true;
        maps.clear();
        // The null check sits in the loop condition, so a null list simply ends the loop at once.
        for (int i = 0; datas != null && i < datas.size(); i++) {
            if (datas.get(i).type == VALUE_LIVE_LIST) {
                isLive = true;
            } else if (isLive && isFirst) {
                maps.put("tag", i);
                isFirst = false;
            }
        }
        // Notifying only after the state is rebuilt means the rows bound next already see the new
        // "tag" position.
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        int count = 0;
        if (datas != null && datas.size() > 0) {
            count = datas.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {

        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        // The bean is read before anything else, so any position at or beyond datas.size() fails
        // here.
        final LivePreviewListBean bean = datas.get(position);

        ViewHolderLiveList holderLiveList = null;
        ViewHolderLivePreview holderLivePreview = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case VALUE_LIVE_LIST:
                    holderLiveList = new ViewHolderLiveList();
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_live_preview_item, parent, false);
                    holderLiveList.mTitle = (TextView) convertView.findViewById(R.id.banner_title);
                    holderLiveList.mContent = (TextView) convertView.findViewById(R.id.banner_content);
                    holderLiveList.mCount = (TextView) convertView.findViewById(R.id.banner_count);
                    holderLiveList.mStaterl = (RelativeLayout) convertView.findViewById(R.id.banner_right_rl);
                    holderLiveList.mState = (TextView) convertView.findViewById(R.id.banner_state);
                    holderLiveList.mGif = (ImageView) convertView.findViewById(R.id.banner_gif);
                    holderLiveList.image = (ImageView) convertView.findViewById(R.id.image_banner);
                    holderLiveList.image_banner_view1 = convertView.findViewById(R.id.image_banner_view1);
                    convertView.setTag(holderLiveList);
                    break;
                case VALUE_LIVE_PREVIEW:
                    holderLivePreview = new ViewHolderLivePreview();
                    convertView = LayoutInflater.from(context).inflate(R.layout.adapter_live_preview_list_item, parent, false);
                    holderLivePreview.image = (ImageView) convertView.findViewById(R.id.adapter_live_preview_list_item_image_view);
                    holderLivePreview.date = (TextView) convertView.findViewById(R.id.adapter_live_preview_list_item_date);
                    holderLivePreview.time = (TextView) convertView.findViewById(R.id.adapter_live_preview_list_item_time);
                    holderLivePreview.change = (TextView) convertView.findViewById(R.id.adapter_live_preview_list_item_cancel);
                    holderLivePreview.content = (TextView) convertView.findViewById(R.id.adapter_live_preview_list_item_content);
                    holderLivePreview.name = (TextView) convertView.findViewById(R.id.adapter_live_preview_list_item_name);
                    holderLivePreview.count = (TextView) convertView.findViewById(R.id.adapter_live_preview_list_item_count);
                    holderLivePreview.preview = (TextView) convertView.findViewById(R.id.adapter_live_preview_list_item_preview);
                    //添加的分隔线
                    holderLivePreview.adapter_live_preview_list_ite_view = convertView.findViewById(R.id.adapter_live_preview_list_ite_view);

                    //跳转到非直播界面
                    holderLivePreview.adapter_live_preview_list_item_rl_content = (RelativeLayout) convertView.findViewById(R.id.adapter_live_preview_list_item_rl_content);
                    convertView.setTag(holderLivePreview);
                    break;
            }

        } else {
            // The AdapterView recycles views by view type, so the tag on convertView is the holder
            // class for this type.
            switch (type) {
                case VALUE_LIVE_LIST:
                    holderLiveList = (ViewHolderLiveList) convertView.getTag();
                    break;
                case VALUE_LIVE_PREVIEW:
                    holderLivePreview = (ViewHolderLivePreview) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case VALUE_LIVE_LIST:
                holderLiveList.mTitle.setText(bean.liveName);
                holderLiveList.mContent.setText(bean.speakerName);
                // Set on every live bind. adapterRefresh sets it again from the new list.
                isLive = true;
                holderLiveList.mCount.setText(CommonUtil.getStringNum(bean.watchCount) + "人观看");
                holderLiveList.mState.setText("直播中");
                Glide.with(context).load(R.drawable.live_animation).asGif().into(holderLiveList.mGif);
                // Only the row at position 0 shows image_banner_view1; every other live row hides
                // it, which also resets recycled views.
                if (position == 0) {
                    holderLiveList.image_banner_view1.setVisibility(View.VISIBLE);
                } else {
                    holderLiveList.image_banner_view1.setVisibility(View.GONE);
                }
                // The click listener is replaced on each bind, so a recycled banner reports the
                // row it currently shows.
                holderLiveList.image.setOnClickListener(new LiveOnClickListener(position));
                // The logo is cached after transformation (RESULT) and drawn through
                // GlideRoundTransform with the argument 1.
                Glide.with(context).load(bean.logoPic)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .transform(new GlideRoundTransform(context, 1))
                        .into(holderLiveList.image);
                break;
            //直播预告
            case VALUE_LIVE_PREVIEW:
                // Until adapterRefresh, header placement follows bind order, not data order. "tag" records the first
                // preview position bound after some live row, and from then on only that position
                // shows the header. Example: with live rows at 0 and 1 and previews from 2,
                // binding top-down stores 2, so only row 2 shows the header. While isLive is
                // false, every preview hides it.
                if (isLive) {
                    LogUtil.e("是否有直播 = " + isLive);
                    // the first preview item bound after a live item keeps the preview header
                    if (isFirst) {
                        holderLivePreview.preview.setVisibility(View.VISIBLE);
                        maps.put("tag", position);
                        isFirst = false;
                    } else {
                        holderLivePreview.preview.setVisibility(View.GONE);
                    }

                    // This check overrides the visibility set just above. "tag" is present here
                    // because adapterRefresh or the isFirst branch stores it first.
                    if (position == maps.get("tag")) {
                        holderLivePreview.preview.setVisibility(View.VISIBLE);
                    } else {
                        holderLivePreview.preview.setVisibility(View.GONE);
                    }
                } else {
                    holderLivePreview.preview.setVisibility(View.GONE);
                }

                // Only the last row in the whole list, at datas.size() - 1, shows the divider
                // view; with 5 rows, only position 4 does.
                if (position == datas.size() - 1) {
                    holderLivePreview.adapter_live_preview_list_ite_view.setVisibility(View.VISIBLE);
                } else {
                    holderLivePreview.adapter_live_preview_list_ite_view.setVisibility(View.GONE);
                }

                holderLivePreview.content.setText(bean.liveName);
                holderLivePreview.name.setText(bean.speakerName);
                // Unlike the live row, the reservation count is shown raw, without
                // CommonUtil.getStringNum.
                holderLivePreview.count.setText(bean.watchCount + "人预约");
                // With an empty planStartTime, date and time are cleared.
                if (!TextUtils.isEmpty(bean.planStartTime)) {
                    // If the formatted start time contains the word for today, the date shows only
                    // that word; otherwise it shows the whole formatted string, and the time
                    // always comes from formatDateTime2.
                    if (CommonUtil.formatDateTime(bean.planStartTime).contains("今天")) {
                        holderLivePreview.date.setText("今天");
                    } else {
                        holderLivePreview.date.setText(CommonUtil.formatDateTime(bean.planStartTime));
                    }
                    holderLivePreview.time.setText(CommonUtil.formatDateTime2(bean.planStartTime));
                } else {
                    holderLivePreview.date.setText("");
                    holderLivePreview.time.setText("");
                }
                // Both branches set the text and the color, so a recycled row never keeps the
                // other state's label. isPreview true shows the reserve label in color_03c37d, and
                // false shows the cancel label in color_2f2f2f.
                if (bean.isPreview) {
                    holderLivePreview.change.setText("预约");
                    holderLivePreview.change.setTextColor(context.getResources().getColor(R.color.color_03c37d));
                } else {
                    holderLivePreview.change.setText("取消");
                    holderLivePreview.change.setTextColor(context.getResources().getColor(R.color.color_2f2f2f));
                }
                // The reservation label reports only the position; acting on it is left to the
                // OnPreListener set in the constructor.
                holderLivePreview.change.setOnClickListener(new MyOnClick(position));
                CommonUtil.loadImage(context, bean.logoPic, holderLivePreview.image);
                // A tap on the row body goes to PreOnClickListener, which is separate from the
                // reservation label's listener.
                holderLivePreview.adapter_live_preview_list_item_rl_content.setOnClickListener(new PreOnClickListener(position));
                break;
        }
        return convertView;
    }

    public void setOnVideoEventListener(OnVideoEventListener onVideoEventListener) {
        this.onVideoEventListener = onVideoEventListener;
    }

    /**
     * Any extra arguments are forwarded as they are; LiveOnClickListener passes none, so obj
     * arrives as an empty array.
     */
    public void doListener(LivePreviewListBean livePreviewListBean, Object... obj) {
        if (onVideoEventListener != null) {
            this.onVideoEventListener.onVideoEvent(livePreviewListBean, obj);
        }

    }

    public interface OnVideoEventListener {
        public void onVideoEvent(LivePreviewListBean livePreviewListBean, Object... obj);
    }

    class LiveOnClickListener implements View.OnClickListener {
        int position;

        public LiveOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // When CommonUtil.isLogin() returns true, the tap opens LoginActivity. Otherwise the
            // tapped bean goes to doListener.
            if (CommonUtil.isLogin()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                doListener(datas.get(position));
            }
        }
    }

    class ViewHolderLiveList {
        private TextView mTitle;
        private TextView mContent;
        private TextView mCount;
        RelativeLayout mStaterl;
        private TextView mState;
        private ImageView mGif;
        private ImageView image;
        private View image_banner_view1;
    }

    class ViewHolderLivePreview {
        private ImageView image;
        private TextView date;
        private TextView time;
        private TextView change;
        private TextView content;
        private TextView name;
        private TextView count;
        private TextView preview;
        private View adapter_live_preview_list_ite_view;
        private RelativeLayout adapter_live_preview_list_item_rl_content;
    }

    @Override
    public int getItemViewType(int position) {
        // Each type lookup is also written to the error log under the tag "TYPE:", and getView
        // calls this once per bind.
        LivePreviewListBean msg = datas.get(position);
        int type = msg.type;
        Log.e("TYPE:", "" + type);
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public interface OnPreListener {
        public void onPreListener(int position);
    }

    class MyOnClick implements View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Forwards the bound position to the listener passed to the constructor.
            mOnPreListener.onPreListener(position);
        }

    }

    class PreOnClickListener implements View.OnClickListener {
        int position;

        public PreOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            //● 直播预告
            if (CommonUtil.isLogin()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                Intent it = new Intent();
                it.setClass(context, NotlivingActivity.class);
                // The extras are read from datas when the tap happens, not when the row was bound,
                // so a list swapped in by adapterRefresh between those two moments supplies the
                // values.
                it.putExtra("livename", datas.get(position).liveName);
                it.putExtra("teachername", datas.get(position).speakerName);
                it.putExtra("planStartTime", datas.get(position).planStartTime);
                it.putExtra("livepic", datas.get(position).logoPic);
                it.putExtra("liveId", datas.get(position).liveId);
                context.startActivity(it);
            }
        }

    }


}
