/*
 * Shows a small drop-down dialog near the top end of the screen with three topic filters, all,
 * class and school, and forwards a tap on any of them to the listener the caller set. The
 * constructor inflates the layout, grabs each row together with its text and icon, and makes the
 * dialog handle row clicks itself. updateCurrentSelect marks one row green with its highlighted
 * icon and greys out the other two. onCreate positions the transparent window 50dp below the top,
 * and each row tap runs its listener and then closes the dialog.
 */
package com.ralnoto.wisdomtree.newforum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class SelectTzDialog extends Dialog implements
        View.OnClickListener {
    /**
     * Optional callbacks, one per filter row; null means a tap only closes the dialog.
     */
    private View.OnClickListener allListener;
    private View.OnClickListener classListener;
    private View.OnClickListener schoolListener;
    private String uri;
    private LinearLayout mFirst;
    private TextView mAllText;
    private ImageView mAllIcon;
    private LinearLayout mSecond;
    private TextView mClassText;
    private ImageView mClassIcon;
    private LinearLayout mThird;
    private TextView mSchoolText;
    private ImageView mSchoolIcon;

    /**
     * The constructor inflates the layout and keeps a row layout plus its text and icon for each
     * filter; the public constructor always supplies the quick option style as the theme.
     */
    @SuppressLint("InflateParams")
    private SelectTzDialog(Context context, int theme) {
        super(context, theme);
        View contentView = getLayoutInflater().inflate(
                R.layout.popuwindow_forum_tzselect_dialog, null);
        mFirst = contentView.findViewById(R.id.all_topic);
        // The text and icon are looked up inside their own row, so each highlight change in
        // updateCurrentSelect touches only that row.
        mAllText = mFirst.findViewById(R.id.all_topic_text);
        mAllIcon = mFirst.findViewById(R.id.all_topic_icon);
        mFirst.setOnClickListener(this);
        mSecond = contentView.findViewById(R.id.myclass_topic);
        mClassText = mSecond.findViewById(R.id.class_topic_text);
        mClassIcon = mSecond.findViewById(R.id.class_topic_icon);
        mSecond.setOnClickListener(this);
        mThird = contentView.findViewById(R.id.myschool_topic);
        mSchoolText = mThird.findViewById(R.id.school_topic_text);
        mSchoolIcon = mThird.findViewById(R.id.school_topic_icon);
        mThird.setOnClickListener(this);
        // Has to precede setContentView, since Android refuses feature requests after content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches that land on the root view outside a row close the dialog; returning true
        // consumes them.
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        super.setContentView(contentView);
    }

    /**
     * @param currentSelcet 0，表示选择全部话题；1，选择同班 2，选择同校
     */
    public void updateCurrentSelect(int currentSelcet) {
        // Each case sets all three rows: the chosen one gets its highlighted icon and green text,
        // the other two get their plain icon and grey text. A value outside 0 to 2 leaves the
        // current look unchanged, for example after an earlier call with 1 the class row stays
        // highlighted.
        switch (currentSelcet) {
            case 0:
                mAllIcon.setImageResource(R.drawable.newbbs_all2);
                mAllText.setTextColor(Color.parseColor("#6EBC5E"));
                mClassIcon.setImageResource(R.drawable.newbbs_class);
                mClassText.setTextColor(Color.parseColor("#666666"));
                mSchoolIcon.setImageResource(R.drawable.newbbs_school);
                mSchoolText.setTextColor(Color.parseColor("#666666"));
                break;
            case 1:
                mClassIcon.setImageResource(R.drawable.newbbs_class2);
                mClassText.setTextColor(Color.parseColor("#6EBC5E"));
                mAllIcon.setImageResource(R.drawable.newbbs_all);
                mAllText.setTextColor(Color.parseColor("#666666"));
                mSchoolIcon.setImageResource(R.drawable.newbbs_school);
                mSchoolText.setTextColor(Color.parseColor("#666666"));
                break;
            case 2:
                mSchoolIcon.setImageResource(R.drawable.newbbs_school2);
                mSchoolText.setTextColor(Color.parseColor("#6EBC5E"));
                mClassIcon.setImageResource(R.drawable.newbbs_class);
                mClassText.setTextColor(Color.parseColor("#666666"));
                mAllIcon.setImageResource(R.drawable.newbbs_all);
                mAllText.setTextColor(Color.parseColor("#666666"));
                break;
        }
    }

    /**
     * The uri argument is only stored in a field.
     */
    public SelectTzDialog(Context context, String uri) {
        this(context, R.style.quick_option_dialog);
        this.uri = uri;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TOP with END anchors the dialog to the upper corner on the layout's end side, so in
        // right-to-left layouts it moves to the left.
        getWindow().setGravity(Gravity.TOP | Gravity.END);
        // A transparent window background lets only the inflated layout's own shapes show around
        // the rows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setWindowAnimations(R.style.BBSAnimation);
        // The y offset pushes the dialog down from the top edge; at a density of 3, 50dp becomes
        // 150 pixels.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // 设置边距:dp转换为px
        attributes.y = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, getContext().getResources()
                        .getDisplayMetrics());
        getWindow().setAttributes(attributes);
    }

    /**
     * The ids handled are the row layouts, not their inner text or icon, because only the rows
     * have this dialog as click listener.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.all_topic:
                if (allListener != null) {
                    allListener.onClick(view);
                }
                break;
            case R.id.myschool_topic:
                if (schoolListener != null) {
                    schoolListener.onClick(view);
                }
                break;
            case R.id.myclass_topic:
                if (classListener != null) {
                    classListener.onClick(view);
                }
                break;
            default:
                break;
        }
        // Closes the dialog after any forwarded listener has run, including when no listener is
        // set.
        dismiss();
    }

    /**
     * The setters replace the stored listener for one row; none of them changes the highlight,
     * which callers set through updateCurrentSelect.
     */
    public void setAllClickListener(View.OnClickListener listener) {
        allListener = listener;
    }

    public void setSchoolClickListener(View.OnClickListener listener) {
        schoolListener = listener;
    }

    public void setClassClickListener(View.OnClickListener listener) {
        classListener = listener;
    }

}
