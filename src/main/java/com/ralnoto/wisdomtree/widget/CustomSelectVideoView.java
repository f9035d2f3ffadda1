/*
 * Shows a selectable list of video sections over a clickable background, with one inflated row per
 * video, and tracks which row is chosen. setVideoList turns the videos into labels and hands them
 * to refreshView, which either rebuilds the rows or only renames them. Each row stores its
 * position as a tag so onClick can report it. The chosen index lives in position2click and is
 * shared by the click handler, getCurrentLineName and both setCurrentPosition methods, which turn
 * the chosen row green and show its icon.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.course.activity.widget.AnimationUtil;
import com.ralnoto.wisdomtree.livecourse.utils.LiveSystemInfo;
import com.ralnoto.wisdomtree.utils.CollectionsUtil;
import com.ralnoto.wisdomtree.utils.FileUtil;

import java.util.ArrayList;

public class CustomSelectVideoView extends LinearLayout implements View.OnClickListener {
    /**
     * Parallel lists indexed by row position, filled in step with the container's children by
     * addView and cleared together with them.
     */
    private ArrayList<TextView> mTextViewLists;
    private ArrayList<ImageView> mImageViewLists;
    private final Context mContext;
    private LinearLayout mRootView;
    private LinearLayout mContainer;
    private OnItemClickListener listener;
    private LinearLayout mBackgroundLl;
    private OnBackgroundClickListener onBackgroundClickListener;
    private ArrayList<LiveSystemInfo.BackVideo> mVideoList;
    /**
     * Index of the chosen row; it starts at 0, and values outside the row range make the highlight
     * methods do nothing.
     */
    private int position2click;

    public CustomSelectVideoView(Context context) {
        this(context, null);
    }

    public CustomSelectVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSelectVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        init();
    }

    private void init() {
        mRootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.custom_video_select_view, this, true);
        mBackgroundLl = (LinearLayout) mRootView.findViewById(R.id.background_ll);
        mBackgroundLl.setOnClickListener(this);
        mContainer = (LinearLayout) mRootView.findViewById(R.id.container);
        mTextViewLists = new ArrayList<>();
        mImageViewLists = new ArrayList<>();
    }

    /**
     * Appends one row for the given position. The divider line shows under every row but the last,
     * so with totalCount 3, rows 0 and 1 get it and row 2 does not. The position tag set here is
     * what onClick reads back.
     */
    public void addView(int position, int totalCount) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(mContext, R.layout.item_video_choose,
                null);
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.iv);
        TextView textView = (TextView) linearLayout.findViewById(R.id.video_tv);
        View line = linearLayout.findViewById(R.id.line);
        if (position < totalCount - 1) {
            line.setVisibility(VISIBLE);
        } else {
            line.setVisibility(GONE);
        }
        LinearLayout videoClick = (LinearLayout) linearLayout.findViewById(R.id.click);
        videoClick.setOnClickListener(this);
        videoClick.setBackgroundResource(R.drawable.new_video_selector);
        videoClick.setTag(position);
        mContainer.addView(videoClick);
        mTextViewLists.add(textView);
        mImageViewLists.add(imageView);
    }

    public void setVideoList(ArrayList<LiveSystemInfo.BackVideo> videoList) {
        this.mVideoList = videoList;
        // An empty list clears all rows through refreshView(null).
        if (CollectionsUtil.isListEmpty(videoList)) {
            refreshView(null);
        } else {
            ArrayList<String> strings = new ArrayList<>();
            for (int i = 0; i < videoList.size(); i++) {
                // One label per video, numbered by its zero-based index through
                // FileUtil.getText4Num.
                String text = "第" + FileUtil.getText4Num(i) + "节视频";
                strings.add(text);
            }
            refreshView(strings);
        }
    }

    public void refreshView(ArrayList<String> strings) {
        if (CollectionsUtil.isListEmpty(strings)) {
            mContainer.removeAllViews();
            mTextViewLists.clear();
            mImageViewLists.clear();
        } else {
            int childCount = mContainer.getChildCount();
            // A change in count rebuilds every row so that dividers and tags match the new size;
            // an equal count keeps the rows and only replaces their texts.
            if (strings.size() != childCount) {
                mContainer.removeAllViews();
                mTextViewLists.clear();
                mImageViewLists.clear();
                for (int i = 0; i < strings.size(); i++) {
                    addView(i, strings.size());
                }
            } else {
                for (int i = 0; i < strings.size(); i++) {
                    if (mTextViewLists.size() > 0 && i < mTextViewLists.size()) {
                        mTextViewLists.get(i).setText(strings.get(i));
                    }
                }
            }
        }
    }

    public String getCurrentLineName() {
        // Returns null when there is no video list, the chosen index is outside its range, or the
        // chosen entry is null; otherwise it builds the same label setVideoList gave that row.
        if (CollectionsUtil.isListEmpty(mVideoList) || position2click < 0 || position2click >= mVideoList.size()) {
            return null;
        }
        LiveSystemInfo.BackVideo backVideo = mVideoList.get(position2click);
        if (backVideo != null) {
            return "第" + FileUtil.getText4Num(position2click) + "节视频";
        } else {
            return null;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnBackgroundClickListener {
        void onBackgroundClick(View v);
    }

    public void setOnBackgroundClickListener(OnBackgroundClickListener onBackgroundClickListener) {
        this.onBackgroundClickListener = onBackgroundClickListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.background_ll) {
            // Clicks on the background area go to the background listener; every other click comes
            // from a row.
            onBackgroundClickListener.onBackgroundClick(v);
        } else {
            if (listener != null && v.getTag() instanceof Integer) {
                // A click on a new row stores it and reports its position; clicking the row that
                // is already chosen reports -1 and leaves position2click unchanged.
                if (position2click != (int) v.getTag()) {
                    position2click = (int) v.getTag();
                    listener.onItemClick(v, (int) v.getTag());
                } else {
                    listener.onItemClick(v, -1);
                }
            }
        }
    }
    /**
     * Repaints from the stored index: all texts go white and all icons are hidden, then the chosen
     * row turns green and shows its icon.
     */
    public void setCurrentPosition() {
        if (position2click < 0 || position2click >= mTextViewLists.size()) {
            return;
        }
        for (TextView textView : mTextViewLists) {
            textView.setTextColor(Color.WHITE);
        }
        for (ImageView imageView : mImageViewLists) {
            imageView.setVisibility(View.GONE);
        }
        mTextViewLists.get(position2click).setTextColor(mContext.getResources().getColor(R.color.green));
        mImageViewLists.get(position2click).setVisibility(View.VISIBLE);
    }
    /**
     * Stores the index even when it is out of range, so a later no-argument call or
     * getCurrentLineName still sees it.
     */
    public void setCurrentPosition(int position) {
        this.position2click=position;
        if (position2click < 0 || position2click >= mTextViewLists.size()) {
            return;
        }
        for (TextView textView : mTextViewLists) {
            textView.setTextColor(Color.WHITE);
        }
        for (ImageView imageView : mImageViewLists) {
            imageView.setVisibility(View.GONE);
        }
        mTextViewLists.get(position2click).setTextColor(mContext.getResources().getColor(R.color.green));
        mImageViewLists.get(position2click).setVisibility(View.VISIBLE);
    }

    /**
     * Any value other than VISIBLE runs the hide animation; the listener is handed on to the
     * animation.
     */
    public void setVisibilityWithAnimation(int visibility, ViewPropertyAnimatorListener listener) {
        if (visibility == VISIBLE) {
            AnimationUtil.getInstance().translateToShowVideo(this, listener);
        } else {
            AnimationUtil.getInstance().translateToGoneVideo(this, listener);
        }
    }
}
