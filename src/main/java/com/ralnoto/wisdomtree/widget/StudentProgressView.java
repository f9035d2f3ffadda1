/*
 * Builds a fixed grid of progress cells in code. init stacks 15 inflated blocks vertically, and
 * each block holds horizontal rows of square cells with a green background. The cells are grouped
 * into rows of at most four, so the six cells in each block form a row of four and a row of two.
 * Three LayoutParams objects built once in init set the cell spacing, the row spacing and the
 * square cell size.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

import java.util.ArrayList;

public class StudentProgressView extends LinearLayout {
    private Context context;

    private LayoutParams params;
    private LayoutParams examParams;
    private LayoutParams lineParams;

    private int width;
    private int margin;

    public StudentProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public StudentProgressView(Context context) {
        super(context);
        this.context = context;
    }

    public void init(ArrayList<Chapter> chapters) {
        setOrientation(VERTICAL);

        // Converts 35 dp and 10 dp into pixels for the current screen density. width sets the side
        // of each square cell, and margin sets the gap between cells and between rows.
        width = DisplayUtil.dip2px(context, 35.0F);
        margin = DisplayUtil.dip2px(context, 10.0F);

        params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The right margin separates neighbouring cells within a row.
        params.setMargins(0, 0, margin, 0);

        lineParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The bottom margin separates one row from the next.
        lineParams.setMargins(0, 0, 0, margin);

        examParams = new LayoutParams(width, width);

        for (int i = 0; i < 15; i++) {
            // Inflated without a parent and added to this view afterwards. The block layout must
            // contain a LinearLayout with id parent.
            View v = inflate(context, R.layout.view_student_progress, null);
            LinearLayout parent = (LinearLayout) v
                    .findViewById(R.id.parent);
            LinearLayout line = null;
            for (int x = 0; x < 6; x++) {
                // A new row starts at x 0 and x 4, so cells 0 to 3 share the first row and cells 4
                // and 5 the second. Because x starts at 0, line is already set whenever the else
                // branch runs.
                if (x % 4 == 0) {
                    line = new LinearLayout(context);
                    line.setOrientation(HORIZONTAL);
                    line.setLayoutParams(lineParams);
                    addItem(x + "", line, x);
                    parent.addView(line);
                } else {
                    addItem(x + "", line, x);
                }
            }
            addView(v);
        }
    }

    /**
     * Each cell inflates its own item view. The same params and examParams instances are applied
     * to every cell.
     */
    private void addItem(String text, LinearLayout line, int index) {
        View v = inflate(context, R.layout.view_stu_pro_item_2, null);
        v.setLayoutParams(params);

        TextView tv1 = (TextView) v.findViewById(R.id.tv);
        tv1.setLayoutParams(examParams);

        // The text is cleared, so the cell shows only the green drawable.
        tv1.setText(null);
        tv1.setBackgroundResource(R.drawable.stu_pro_exam_green);

        line.addView(v);
    }

    public class Chapter {
        public String badgeUrl;
        public boolean isGet;

        public ArrayList<Section> sections;
    }

    public class Section {
        public boolean isStudy;
        public boolean isPlan;
        public boolean isExam;
        public boolean isExamed;
        public boolean isAverage;
    }
}
