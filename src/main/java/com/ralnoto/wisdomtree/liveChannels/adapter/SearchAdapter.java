/*
 * Feeds a ListView of search results whose rows all come from one layout with three sections. The
 * adapter-wide type set in updateListView decides which section each row shows and which fields
 * get bound. getView reuses rows through a ViewHolder kept in the view tag, switches section
 * visibility, shows adapter_search_one_item_rl_view only in the first row, and attaches click
 * listeners that capture the row position. A click checks the item's videoSource1 and either opens
 * LoginActivity or posts an EventCenter event carrying the clicked SearchBean on the default
 * EventBus.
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
import com.ralnoto.wisdomtree.liveChannels.bean.SearchBean;
import com.ralnoto.wisdomtree.liveChannels.utils.CommonUtil;
import com.ralnoto.wisdomtree.liveChannels.utils.EventCenter;
import com.ralnoto.wisdomtree.login.LoginActivity;
import com.bumptech.glide.Glide;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchAdapter extends BaseAdapter {

    /**
     * The caller's list, held by reference rather than copied; it may be null, and getCount then
     * reports zero rows.
     */
    List<SearchBean> datas;
    Context context;
    /**
     * Stays 0 until updateListView sets it. getView changes section visibility only for 1, 2 and
     * 3, and binds item data only for 1 and 3.
     */
    int type;

    public SearchAdapter(List<SearchBean> datas, Context context) {
        this.datas = datas;
        this.context = context;
    }

    /**
     * Swaps the list and the display type together, then notifyDataSetChanged makes the ListView
     * call getView again, so every visible row switches section at the same time.
     */
    public void updateListView(List<SearchBean> datas, int type) {
        this.datas = datas;
        this.type = type;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null and empty lists both give 0, so the ListView never asks getItem or getView for a
        // row of an absent list.
        if (datas != null && datas.size() > 0) {
            return datas.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // There is no null or range check, so this depends on the ListView only asking for
        // positions below getCount.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so it follows the position and not the item.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_search_one_item, parent, false);
            holder.adapter_search_one_item_rl_root = (RelativeLayout) convertView.findViewById(R.id.adapter_search_one_item_rl_root);
            holder.play = (RelativeLayout) convertView.findViewById(R.id.adapter_search_one_item_rl);
            holder.image = (ImageView) convertView.findViewById(R.id.adapter_search_one_item_image_view);
            holder.title = (TextView) convertView.findViewById(R.id.adapter_search_one_item_content);
            holder.name = (TextView) convertView.findViewById(R.id.adapter_live_preview_list_item_name);
            holder.date = (TextView) convertView.findViewById(R.id.adapter_search_one_item_count);
            holder.adapter_search_one_item_rl_view = convertView.findViewById(R.id.adapter_search_one_item_rl_view);

            holder.rdefault = (RelativeLayout) convertView.findViewById(R.id.adapter_search_one_item_rl1);
            holder.imageDefault = (ImageView) convertView.findViewById(R.id.adapter_search_one_item_image);
            holder.titleDefault = (TextView) convertView.findViewById(R.id.adapter_search_one_item_title);

            holder.key = (RelativeLayout) convertView.findViewById(R.id.adapter_search_one_item_rl2);
            holder.textKey = (TextView) convertView.findViewById(R.id.adapter_search_one_item_title_key1);
            holder.content = (TextView) convertView.findViewById(R.id.adapter_search_one_item_title_key);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each case sets all three sections, because a recycled row may still show whatever
        // section its last type left visible. For example, type 2 hides rdefault and play and
        // shows key. Any other type value skips the switch and keeps the recycled row's
        // visibilities.
        switch (type) {
            case 1:
                holder.rdefault.setVisibility(View.VISIBLE);
                holder.key.setVisibility(View.GONE);
                holder.play.setVisibility(View.GONE);

                break;
            case 2:
                holder.rdefault.setVisibility(View.GONE);
                holder.key.setVisibility(View.VISIBLE);
                holder.play.setVisibility(View.GONE);
                break;
            case 3:
                holder.rdefault.setVisibility(View.GONE);
                holder.key.setVisibility(View.GONE);
                holder.play.setVisibility(View.VISIBLE);
                break;
        }

        // New listeners are made on every bind so a recycled row never keeps the position of the
        // item it showed before. For every type, the image and the row root both use MyOnClick.
        holder.image.setOnClickListener(new MyOnClick(position));
        holder.adapter_search_one_item_rl_root.setOnClickListener(new MyOnClick(position));

        // Only the first row shows this view, and the else branch hides it again on rows recycled
        // from position 0.
        if (position == 0) {
            holder.adapter_search_one_item_rl_view.setVisibility(View.VISIBLE);
        } else {
            holder.adapter_search_one_item_rl_view.setVisibility(View.GONE);
        }

        // An empty field clears the text or image the view already holds.
        if (type == 3) {
            if (!TextUtils.isEmpty(datas.get(position).name)) {
                holder.name.setText(datas.get(position).name);
            } else {
                holder.name.setText("");
            }
            if (!TextUtils.isEmpty(datas.get(position).title)) {
                holder.title.setText(datas.get(position).title);
            } else {
                holder.title.setText("");
            }
            if (!TextUtils.isEmpty(datas.get(position).date)) {
                holder.date.setText(datas.get(position).date);
            } else {
                holder.date.setText("");
            }

            if (!TextUtils.isEmpty(datas.get(position).image)) {
                // Non-empty image strings go through CommonUtil.loadImage. The else branch casts
                // null to String so the Glide call resolves to the String overload of load.
                CommonUtil.loadImage(context, datas.get(position).image, holder.image);
            } else {
                Glide.with(context).load((String) null).into(holder.image);
            }
        }
        // Type 1 binds only the title and the imageDefault picture. It attaches MyOnClickDefault
        // to both, so tapping either one routes the item the same way a row click does.
        // imageDefault goes to Glide with no empty check.
        if (type == 1) {
            if (!TextUtils.isEmpty(datas.get(position).title)) {
                holder.titleDefault.setText(datas.get(position).title);
            } else {
                holder.titleDefault.setText("");
            }
            holder.titleDefault.setOnClickListener(new MyOnClickDefault(position));
            holder.imageDefault.setOnClickListener(new MyOnClickDefault(position));
            Glide.with(context).load(datas.get(position).imageDefault).into(holder.imageDefault);
        }

        return convertView;
    }

    /**
     * Caches one row's child lookups so recycled rows skip findViewById. play, image, title, name
     * and date serve type 3; rdefault, imageDefault and titleDefault serve type 1; key is the
     * section shown for type 2.
     */
    static class ViewHolder {
        RelativeLayout play;
        ImageView image;
        TextView title;
        TextView name;
        TextView date;
        TextView content;
        TextView textKey;

        RelativeLayout adapter_search_one_item_rl_root;
        View adapter_search_one_item_rl_view;

        RelativeLayout rdefault;
        ImageView imageDefault;
        TextView titleDefault;

        RelativeLayout key;
    }

    /**
     * Has the same routing as MyOnClick and is attached to the type 1 title and picture.
     */
    class MyOnClickDefault implements View.OnClickListener {
        int position;

        public MyOnClickDefault(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A videoSource1 of "1" or "2" goes through a login check. When CommonUtil.isLogin()
            // returns true the click opens LoginActivity and posts nothing; otherwise only "1"
            // posts code 30 with the item. For example, "2" with isLogin false does nothing. Any
            // other value, null included, posts code 32.
            if ("1".equals(datas.get(position).videoSource1) || "2".equals(datas.get(position).videoSource1)) {
                if (CommonUtil.isLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    if ("1".equals(datas.get(position).videoSource1)) {
                        EventBus.getDefault().post(new EventCenter<>(30, datas.get(position)));
                    }
                }
            } else {
                EventBus.getDefault().post(new EventCenter<>(32, datas.get(position)));
            }
        }
    }

    /**
     * Listener for the row root and the image. position is the row index captured at bind time and
     * is looked up in datas only when the click happens.
     */
    class MyOnClick implements View.OnClickListener {
        int position;

        public MyOnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Makes the same decision as MyOnClickDefault. "1".equals(null) is false, so an item
            // without videoSource1 falls through to the code 32 post.
            if ("1".equals(datas.get(position).videoSource1) || "2".equals(datas.get(position).videoSource1)) {
                if (CommonUtil.isLogin()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    if ("1".equals(datas.get(position).videoSource1)) {
                        EventBus.getDefault().post(new EventCenter<>(30, datas.get(position)));
                    }
                }
            } else {
                EventBus.getDefault().post(new EventCenter<>(32, datas.get(position)));
            }
        }
    }
}
