/*
 * Shows a drop-down popup that lists stream lines as inflated text rows in a vertical
 * LinearLayout, one row per line. setLineList stores the lines, and refreshView rebuilds the rows
 * when the count changes or rewrites the labels otherwise; each row's index is its tag. A tap
 * dismisses the popup and reports the index to OnItemClickListener, while setCurrentPosition marks
 * one label green. position2click links these calls and getCurrentLineName. getViewHeight gives a
 * height estimate of 30 dp per row.
 */
package com.ralnoto.wisdomtree.course.course.activity.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.course.course.activity.bean.StreamBean;
import com.ralnoto.wisdomtree.utils.CollectionsUtil;

import java.util.ArrayList;

public class SpinnerLinePopupWindow extends PopupWindow implements View.OnClickListener {

    private Context mContext;
    private LinearLayout mRootView;
    private ArrayList<TextView> mTextViewLists;
    private OnItemClickListener listener;
    /**
     * Starts at -1, meaning no selection, so the first tap on any row, row 0 included, is reported
     * as a change.
     */
    private int position2click = -1;
    private ArrayList<StreamBean.StreamLine> mLineList;

    public SpinnerLinePopupWindow(Context context) {
        this(context, null);
    }

    public SpinnerLinePopupWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpinnerLinePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        mTextViewLists = new ArrayList<>();
        mRootView = new LinearLayout(mContext);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        setContentView(mRootView);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.SpinnerPopupAnimation);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setLineList(ArrayList<StreamBean.StreamLine> lineList) {
        this.mLineList = lineList;
        // Both branches end in refreshView; an empty or null list clears all rows.
        if (CollectionsUtil.isListEmpty(lineList)) {
            refreshView(null);
        } else {
            refreshView(lineList);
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

    private void refreshView(ArrayList<StreamBean.StreamLine> lines) {
        if (CollectionsUtil.isListEmpty(lines)) {
            mRootView.removeAllViews();
            mTextViewLists.clear();
        } else {
            int size = lines.size();
            int childCount = mRootView.getChildCount();
            // Example: 2 lines and 2 rows rewrites the two labels in place; 3 lines and 2 rows
            // discards both rows and builds three rows tagged 0, 1 and 2.
            if ( size != childCount) {
                mRootView.removeAllViews();
                mTextViewLists.clear();
                for (int i = 0; i < lines.size(); i++) {
                    addView(lines.get(i), i);
                }
            } else {
                for (int i = 0; i < lines.size(); i++) {
                    if (mTextViewLists.size() > 0 && i < mTextViewLists.size()) {
                        String nameString = lines.get(i).lineName;
                        TextView textview = mTextViewLists.get(i);
                        textview.setText(TextUtils.isEmpty(nameString) ? "默认" : nameString);
                    }
                }
            }
        }
    }

    private void addView(StreamBean.StreamLine line, int position) {
        // Inflating with a null parent drops the layout_ attributes of the XML root;
        // mRootView.addView then gives the row default LinearLayout params.
        LinearLayout parent = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.jiaochen_spinner_item, null, false);
        TextView textView = (TextView) parent.findViewById(R.id.textview);
        // A freshly built row shows "默认" for an empty name, as the update path does.
        textView.setText(TextUtils.isEmpty(line.lineName) ? "默认" : line.lineName);
        parent.setOnClickListener(this);
        parent.setTag(position);
        mRootView.addView(parent);
        mTextViewLists.add(textView);
    }

    /**
     * Counts 30 dp per row, so 4 rows give 120 dp converted to pixels with the display density,
     * and no rows give 0; the inflated rows are not measured.
     */
    public int getViewHeight() {
        return CollectionsUtil.isListEmpty(mTextViewLists) ? 0 :
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        mTextViewLists.size() * 30, mContext.getResources().getDisplayMetrics());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The popup closes on every tap, before the listener runs, even when no listener is set or
        // the tag is not an Integer.
        dismiss();
        if (listener != null && v.getTag() instanceof Integer) {
            // A tap on the selected row reports -1; only a different row updates position2click
            // and reports its index. Label colors are left to setCurrentPosition.
            if (position2click != (Integer) v.getTag()) {
                position2click = (Integer) v.getTag();
                listener.onItemClick(v, (Integer) v.getTag());
            } else {
                listener.onItemClick(v, -1);
            }
        }
    }

    /**
     * Reapplies the highlight to the stored selection, for example after a rebuild; with -1 or an
     * index past the last row, nothing is recolored.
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
        // Stored even when out of range; getCurrentLineName then returns null.
        position2click = position;
        if (position2click >= 0 &&
                position2click < mTextViewLists.size()) {
            for(TextView view : mTextViewLists) {
                view.setTextColor(0xffffffff);
            }
            mTextViewLists.get(position2click).setTextColor(mContext.getResources().getColor(R.color.green));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
