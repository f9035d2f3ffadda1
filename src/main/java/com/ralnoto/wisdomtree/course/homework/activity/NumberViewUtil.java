/*
 * Builds two clickable sets of question-number labels, a horizontal strip and a vertical panel of
 * nine per row, and keeps them in step. initView must run first to look up the containers. The two
 * add methods then inflate one item per question and record each shown label in hnumbers or
 * vnumbers under the question's position. The update methods restyle that position in both maps,
 * and updateShowState switches which panel is shown and flips the arrow.
 */
package com.ralnoto.wisdomtree.course.homework.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

import java.util.HashMap;

/**
 * @Defined TODO<多种状态下的数字排列>
 */

public class NumberViewUtil extends BaseUtil {

    private HorizontalScrollView hScrollView;
    private LinearLayout hNumberLayout;
    private RelativeLayout hnumberLayout;
    private RelativeLayout vnumberLayout;
    private LinearLayout vNumberLayout;
    private View arrowImg;

    /**
     * The sel pair marks a question whose done flag is set and the unSel pair one whose flag is
     * not. selRight and selWrong replace the background once right or wrong is known.
     */
    private int selColor = Color.parseColor("#ffFFFFFF");
    private int unSelColor = Color.parseColor("#ff00c896");
    private int selBg = R.drawable.btn_item_done;
    private int unSelBg = R.drawable.btn_item;
    private int selRight = R.drawable.shape_green_cricle;
    private int selWrong = R.drawable.shape_red_cricle;

    public NumberViewUtil(Context context, View.OnClickListener onClickListener) {
        super(context, onClickListener);
    }

    public void initView(View v) {
        hnumberLayout = (RelativeLayout) v.findViewById(R.id.hnumberLayout);
        hNumberLayout = (LinearLayout) v.findViewById(R.id.hNumberLayout);
        hScrollView = (HorizontalScrollView) v.findViewById(R.id.hScrollView);
        // The arrow area, the vertical panel and every number label share the listener passed to
        // the constructor. Each label carries its QuestionId as its tag.
        v.findViewById(R.id.arrowLayout).setOnClickListener(onClickListener);
        arrowImg = v.findViewById(R.id.arrowImg);
        vnumberLayout = (RelativeLayout) v.findViewById(R.id.vnumberLayout);
        vnumberLayout.setOnClickListener(onClickListener);
        RelativeLayout scrollViewLayout = (RelativeLayout) v.findViewById(R.id.scrollViewLayout);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) scrollViewLayout.getLayoutParams();
        // Height is half of h less 105dp, plus 40dp. With h = 1000 px and 2 px per dp: (1000 -
        // 210) / 2 + 80 = 475 px.
        param.height = (h - DisplayUtil.dip2px(context, 105)) / 2 + DisplayUtil.dip2px(context, 40);
        scrollViewLayout.setLayoutParams(param);
        vNumberLayout = (LinearLayout) v.findViewById(R.id.vNumberLayout);
    }

    public HorizontalScrollView getHScrollView() {
        return hScrollView;
    }

    public LinearLayout getLinearView() {
        return hNumberLayout;
    }

    public View getHView() {
        return hnumberLayout;
    }

    public View getVView() {
        return vnumberLayout;
    }

    /**
     * Reads keys 1 through ids.size() in order, so the map must hold exactly those keys. The label
     * shows the 1-based index, not id.position.
     */
    public void addHNumberView(HashMap<Integer, HomeworkMakeActivity.QuestionId> ids) {
        for (int i = 0; i < ids.size(); i++) {
            HomeworkMakeActivity.QuestionId id = ids.get(i+1);
            View v = View.inflate(context, R.layout.activity_homework_make_hornum_item, null);
            TextView number = (TextView) v.findViewById(R.id.nubmer);
            TextView number_ = (TextView) v.findViewById(R.id.nubmer_);
            // From the 101st item on (i > 99), the number goes in the second TextView and the
            // first is hidden; earlier items do the reverse. Only the shown view gets the tag,
            // listener, colours and a map entry.
            if (i > 99) {
                number.setVisibility(View.GONE);
                number_.setText((i + 1) +"");
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) number_.getLayoutParams();
                param.leftMargin = DisplayUtil.dip2px(context, 13);
                number_.setLayoutParams(param);
                number_.setTag(id);
                number_.setOnClickListener(onClickListener);
                // A done value of exactly "1" counts as done; null or any other string does not.
                number_.setTextColor("1".equals(id.done) ? selColor : unSelColor);
                number_.setBackgroundResource("1".equals(id.done) ? selBg : unSelBg);
                // Keyed by position, so a repeated position replaces the earlier label in the map
                // while both stay in the layout.
                hnumbers.put(id.position,number_);
            } else {
                number_.setVisibility(View.GONE);
                number.setText((i + 1) +"");
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) number.getLayoutParams();
                param.leftMargin = DisplayUtil.dip2px(context, 13);
                number.setLayoutParams(param);
                number.setTag(id);
                number.setOnClickListener(onClickListener);
                number.setTextColor("1".equals(id.done) ? selColor : unSelColor);
                number.setBackgroundResource("1".equals(id.done) ? selBg : unSelBg);
                hnumbers.put(id.position,number);
            }
            hNumberLayout.addView(v);
        }
    }

    /**
     * Does the same per-item setup as addHNumberView, but wraps items into horizontal rows of nine
     * and sizes each label as a numw by numw square.
     */
    public void addVNumberView(HashMap<Integer, HomeworkMakeActivity.QuestionId> ids) {
        LinearLayout layout = null;
        int space = DisplayUtil.dip2px(context, 8);
        int dis = DisplayUtil.dip2px(context, 5);
        // Nine squares share the width left after ten 13dp gaps (a left margin on each item plus a
        // right margin on the ninth) and padding dis on both sides. With w = 1080 px and 3 px per
        // dp: (1080 - 390 - 30) / 9 = 73 px.
        int numw = (w - DisplayUtil.dip2px(context, 13) * 10 - dis * 2) / 9;
        for (int i = 0; i < ids.size(); i++) {
            HomeworkMakeActivity.QuestionId id = ids.get(i+1);
            // Indices 0, 9, 18 and so on open a new row, so layout is set before any item is
            // added.
            if (i % 9 == 0) {
                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(dis, space, dis, space);
                vNumberLayout.addView(layout);
            }
            View v = View.inflate(context, R.layout.activity_homework_make_hornum_item, null);
            TextView number = (TextView) v.findViewById(R.id.nubmer);
            TextView number_ = (TextView) v.findViewById(R.id.nubmer_);
            if (i > 99) {
                number.setVisibility(View.GONE);
                number_.setText((i + 1) + "");
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) number_.getLayoutParams();
                param.leftMargin = DisplayUtil.dip2px(context, 13);
                if (i % 9 == 8) {
                    param.rightMargin = DisplayUtil.dip2px(context, 13);
                }
                param.width = numw;
                param.height = numw;
                number_.setLayoutParams(param);
                number_.setTag(id);
                number_.setOnClickListener(onClickListener);
                number_.setTextColor("1".equals(id.done) ? selColor : unSelColor);
                number_.setBackgroundResource("1".equals(id.done) ? selBg : unSelBg);
                vnumbers.put(id.position, number_);
            } else {
                number_.setVisibility(View.GONE);
                number.setText((i + 1) + "");
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) number.getLayoutParams();
                param.leftMargin = DisplayUtil.dip2px(context, 13);
                if (i % 9 == 8) {
                    param.rightMargin = DisplayUtil.dip2px(context, 13);
                }
                param.width = numw;
                param.height = numw;
                number.setLayoutParams(param);
                number.setTag(id);
                number.setOnClickListener(onClickListener);
                number.setTextColor("1".equals(id.done) ? selColor : unSelColor);
                number.setBackgroundResource("1".equals(id.done) ? selBg : unSelBg);
                vnumbers.put(id.position,number);
            }
            layout.addView(v);
        }
    }

    /**
     * When isShowCorrentAnswer is true and isCheckAnswer is 1, nothing changes, so a right or
     * wrong background stays in place. position must be a key put by both add methods, or get
     * returns null.
     */
    public void updateNumberIsDone(int position, boolean isDone, boolean isShowCorrentAnswer, int isCheckAnswer) {
        if (!(isShowCorrentAnswer && isCheckAnswer==1)) {
            vnumbers.get(position).setTextColor(isDone ? selColor : unSelColor);
            vnumbers.get(position).setBackgroundResource(isDone ? selBg : unSelBg);
            hnumbers.get(position).setTextColor(isDone ? selColor : unSelColor);
            hnumbers.get(position).setBackgroundResource(isDone ? selBg : unSelBg);
        }
    }

    /**
     * Text turns selColor either way; only the background tells right from wrong.
     */
    public void updateNumberIsRight(int position, boolean isRight) {
        vnumbers.get(position).setTextColor(selColor);
        vnumbers.get(position).setBackgroundResource(isRight ? selRight : selWrong);
        hnumbers.get(position).setTextColor(selColor);
        hnumbers.get(position).setBackgroundResource(isRight ? selRight : selWrong);
    }

    /**
     * Takes View visibility constants. The arrow points down when the vertical panel is GONE and
     * up otherwise.
     */
    public void updateShowState(int horizontal, int vertical) {
        hNumberLayout.setVisibility(horizontal);
        vnumberLayout.setVisibility(vertical);
        if (vertical == View.GONE) {
            arrowImg.setBackgroundResource(R.drawable.arrow_down);
        } else {
            arrowImg.setBackgroundResource(R.drawable.arrow_up);
        }
    }

    /**
     * Filled only by the add methods and never cleared, so a second add call appends more items
     * and overwrites entries by position.
     */
    private HashMap<Integer, TextView> vnumbers = new HashMap<>();
    private HashMap<Integer, TextView> hnumbers = new HashMap<>();

}
