package com.ralnoto.wisdomtree.newforum.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.newforum.NewForumFragment;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 树下讲文活动横向列表：封面、主题、主讲人、报名人数。
 * The list object passed in is kept, so the fragment refills it and calls notifyDataSetChanged.
 */
public class MyTreeDownAdapter extends RecyclerView.Adapter<MyTreeDownAdapter.TreeDownViewHolder> {

    private Context context;
    private ArrayList<NewForumFragment.TreeDownDto> list;
    private RecycleItemClickListener mItemClickListener;

    public MyTreeDownAdapter(Context context, ArrayList<NewForumFragment.TreeDownDto> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * 设置Item点击监听
     */
    public void setItemClickListener(RecycleItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    public TreeDownViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_tree_down, parent, false);
        return new TreeDownViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TreeDownViewHolder holder, int position) {
        NewForumFragment.TreeDownDto dto = list.get(position);
        holder.theme.setText(dto.theme);
        holder.speaker.setText(dto.speaker);
        holder.applyNum.setText(dto.applyNum + "人报名");
        Glide.with(context).load(dto.coverUrl).asBitmap().centerCrop()
                .placeholder(R.drawable.xinxianshi_error).error(R.drawable.xinxianshi_error)
                .into(holder.cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (mItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    mItemClickListener.onItemClick(v, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class TreeDownViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView theme;
        TextView speaker;
        TextView applyNum;

        TreeDownViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.cover);
            theme = (TextView) itemView.findViewById(R.id.theme);
            speaker = (TextView) itemView.findViewById(R.id.speaker);
            applyNum = (TextView) itemView.findViewById(R.id.apply_num);
        }
    }

    public interface RecycleItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 列表项间距：orientation 为 LinearLayoutManager.HORIZONTAL(0) 时在每项右侧留 space 像素，
     * 否则在每项下方留出；最后一项不留。
     */
    public static class MyItemDecoration extends RecyclerView.ItemDecoration {
        private int orientation;
        private int space;

        public MyItemDecoration(Context context, int orientation, int space) {
            this.orientation = orientation;
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == state.getItemCount() - 1) {
                outRect.set(0, 0, 0, 0);
            } else if (orientation == LinearLayoutManager.HORIZONTAL) {
                outRect.set(0, 0, space, 0);
            } else {
                outRect.set(0, 0, 0, space);
            }
        }
    }
}
