/*
 * Builds a vertical list of selectable stream lines inside an inflated container, where each row
 * is a 60 dp label over a 1 dp divider. setLineList keeps the stream lines and turns them into
 * labels for refreshView, which rebuilds the rows when their count changes and otherwise only
 * rewrites the texts. A tap reports the row's tag through OnItemClickListener, and
 * setCurrentPosition turns the chosen label green. position2click ties these together and also
 * lets getCurrentLineName read back a line name. The panel is shown and hidden by sliding it
 * through AnimationUtil.
 */
package com.ralnoto.wisdomtree.course.course.activity.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.course.activity.bean.StreamBean;
import com.ralnoto.wisdomtree.utils.CollectionsUtil;

import java.util.ArrayList;

public class CustomSelectLineView extends LinearLayout implements View.OnClickListener {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private LinearLayout mRootView;
    private LinearLayout mContainer;
    private final Context mContext;
    /**
     * Kept so getCurrentLineName can return the raw lineName, which may be empty, unlike the label
     * text.
     */
    private ArrayList<StreamBean.StreamLine> mLineList;
    private OnItemClickListener listener;
    /**
     * Index of the selected row; as an int field it starts at 0, so row 0 counts as selected until
     * another value is set.
     */
    private int position2click;

    /**
     * Labels in row order, where index i matches the row tagged i; refreshView clears this list
     * together with the container's children so the two stay aligned.
     */
    private ArrayList<TextView> mTextViewLists;

    public CustomSelectLineView(Context context) {
        this(context, null);
    }

    public CustomSelectLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSelectLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mRootView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.custom_select_view, this, true);
        mContainer = (LinearLayout) mRootView.findViewById(R.id.container);
        mTextViewLists = new ArrayList<>();
    }

    /**
     * The row's index is stored as its tag, and onClick reads it back as the position.
     */
    public void addView(String name, int position) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(mContext);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xffffffff);
        textView.setText(name);

        View line = new View(mContext);
        line.setBackgroundColor(Color.parseColor("#333333"));

        linearLayout.addView(textView);
        linearLayout.addView(line);

        linearLayout.setOnClickListener(this);
        linearLayout.setBackgroundResource(R.drawable.new_video_selector);
        linearLayout.setTag(position);

        // The children were added to linearLayout first so that getLayoutParams returns
        // LinearLayout params to cast and edit; the same holds for the row once mContainer.addView
        // has run.
        LayoutParams layoutParams;
        layoutParams = (LayoutParams) line.getLayoutParams();
        layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, mContext.getResources().getDisplayMetrics());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        line.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) textView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, mContext.getResources().getDisplayMetrics());
        textView.setLayoutParams(layoutParams);

        mContainer.addView(linearLayout);
        mTextViewLists.add(textView);
        layoutParams = (LayoutParams) linearLayout.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // 61 dp is the 60 dp label plus the 1 dp divider.
        layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, mContext.getResources().getDisplayMetrics());
        linearLayout.setLayoutParams(layoutParams);
    }

    public void setLineList(ArrayList<StreamBean.StreamLine> streamLineList) {
        this.mLineList = streamLineList;
        if (CollectionsUtil.isListEmpty(streamLineList)) {
            refreshView(null);
        } else {
            ArrayList<String> lineStrings = new ArrayList<>();
            for (StreamBean.StreamLine line : streamLineList) {
                // Lines with an empty name get a fixed placeholder label, so every line still gets
                // a row.
                lineStrings.add(TextUtils.isEmpty(line.lineName) ? "默认" : line.lineName);
            }
            refreshView(lineStrings);
        }
    }

    public void refreshView(ArrayList<String> lines) {
        if (CollectionsUtil.isListEmpty(lines)) {
            mContainer.removeAllViews();
            mTextViewLists.clear();
        } else {
            int size = lines.size();
            int childCount = mContainer.getChildCount();
            // Example: 3 names for 3 existing rows rewrites the three texts and keeps the colors
            // and click handlers; 4 names for 3 rows removes everything and builds 4 new rows
            // tagged 0 to 3.
            if ( size != childCount) {
                mContainer.removeAllViews();
                mTextViewLists.clear();
                for (int i = 0; i < lines.size(); i++) {
                    addView(lines.get(i), i);
                }
            } else {
                for (int i = 0; i < lines.size(); i++) {
                    if (mTextViewLists.size() > 0 && i < mTextViewLists.size()) {
                        mTextViewLists.get(i).setText(lines.get(i));
                    }
                }
            }
        }
    }

    public String getCurrentLineName() {
        if (!CollectionsUtil.isListEmpty(mLineList) &&
                position2click >= 0 && position2click < mLineList.size()) {
            StreamBean.StreamLine line = mLineList.get(position2click);
            if (line != null) {
                return line.lineName;
            }
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        if (listener != null && v.getTag() instanceof Integer) {
            // Tapping the already selected row reports -1 instead of its index, so the listener
            // can tell a repeat tap from a change. Only a change updates position2click, and
            // colors are not touched here; the caller recolors with setCurrentPosition.
            if (position2click != (Integer) v.getTag()) {
                position2click = (Integer) v.getTag();
                listener.onItemClick(v, (Integer) v.getTag());
            } else {
                listener.onItemClick(v, -1);
            }
        }
    }

    /**
     * Repaints from the stored selection, for example after refreshView rebuilt the rows in white;
     * an index outside the rows leaves all colors as they are.
     */
    public void setCurrentPosition() {
        if (position2click >= 0 &&
                position2click < mTextViewLists.size()) {
            for(TextView view : mTextViewLists) {
                view.setTextColor(0xffffffff);
            }
            mTextViewLists.get(position2click).setTextColor(mContext.getResources().getColor(R.color.green));
        }
    }

    public void setCurrentPosition(int position) {
        // Stored even when out of range; no label is then recolored and getCurrentLineName returns
        // null.
        position2click = position;
        if (position2click >= 0 &&
                position2click < mTextViewLists.size()) {
            for(TextView view : mTextViewLists) {
                view.setTextColor(0xffffffff);
            }
            mTextViewLists.get(position2click).setTextColor(mContext.getResources().getColor(R.color.green));
        }
    }
    public void setVisibilityWithAnimation(int visibility, ViewPropertyAnimatorListener
            listener) {
        // No orientation flag is passed, so the slide uses the sHeight / 3 offset; any value other
        // than VISIBLE slides the panel out without changing its visibility.
        if (visibility == View.VISIBLE) {
            AnimationUtil.getInstance().translateToShow(this, listener);
        } else {
            AnimationUtil.getInstance().translateToGone(this, listener);
        }
    }
}
