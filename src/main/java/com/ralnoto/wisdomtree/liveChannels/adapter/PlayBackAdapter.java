/*
 * Shows playback entries as BackBean rows in the hot-recommend item layout, with speaker name,
 * title, a formatted view count and a logo image, and hides the time and tag views. getView reuses
 * a tagged ViewHolder for recycled rows and attaches a click listener tied to the position to the
 * image on every bind. A tap either opens LoginActivity or posts an EventCenter carrying the
 * tapped BackBean on the default EventBus, depending on CommonUtil.isLogin(). Whatever handles the
 * tap must subscribe on EventBus, since the adapter exposes no listener of its own.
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
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.login.LoginActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PlayBackAdapter extends BaseAdapter {
    private Context context;
    private List<BackBean> nameArray;

    public PlayBackAdapter(Context context, List<BackBean> nameArray) {
        this.context = context;
        this.nameArray = nameArray;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 rows; the other methods index nameArray directly and depend
        // on this count.
        int count = 0;
        if (nameArray != null && nameArray.size() > 0) {
            count = nameArray.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {

        return nameArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_hot_recommend_item, null, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.adapter_hot_recommend_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_time);
            holder.tag = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_tag);
            holder.title = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_title);
            holder.count = (TextView) convertView.findViewById(R.id.adapter_hot_recommend_item_count);


            // The holder is kept as the tag, so a recycled view reuses its looked-up views instead
            // of searching again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An empty name or title clears the view's text, so a recycled row shows nothing of another
        // item.
        if (!TextUtils.isEmpty(nameArray.get(position).speakerName)) {
            holder.name.setText(nameArray.get(position).speakerName);
        } else {
            holder.name.setText("");
        }
        // Time and tag are hidden on every bind rather than once at creation, so they stay hidden
        // whichever row a recycled view last showed.
        holder.time.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(nameArray.get(position).liveName)) {
            holder.title.setText(nameArray.get(position).liveName);
        } else {
            holder.title.setText("");
        }
        holder.tag.setVisibility(View.GONE);
        // The count goes through CommonUtil.getStringNum before the literal suffix is appended.
        holder.count.setText(CommonUtil.getStringNum(nameArray.get(position).watchCount) + "人看过");
        CommonUtil.loadImage(context, nameArray.get(position).logoPic, holder.imageView);
        // A new listener is attached on every bind, so a tap on a recycled view reports the row it
        // currently shows.
        holder.imageView.setOnClickListener(new MyOnClick(position));
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView name;
        TextView time, tag, title, count;

    }

    class MyOnClick implements View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // When CommonUtil.isLogin() returns true, the tap opens LoginActivity, and no event is
            // posted.
            if (CommonUtil.isLogin()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                // The event carries the code 21 and the BackBean read from nameArray at tap time,
                // delivered to every subscriber on the default EventBus.
                EventBus.getDefault().post(new EventCenter<BackBean>(21, nameArray.get(position)));
            }
        }
    }
}
