/*
 * Shows a bottom-anchored, screen-wide dialog with up to four tappable text options and routes
 * each tap to a caller-supplied listener. The private constructor inflates the layout, wires every
 * option to this dialog's own onClick and makes a touch on the root view dismiss the dialog.
 * onCreate then pins the window to the bottom at full width. Callers set texts, colours, the
 * number of visible options and per-option listeners before showing it, and any handled tap closes
 * the dialog after its listener runs.
 */
package com.ralnoto.wisdomtree.newforum;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

/**
 * The dialog is its own click listener for all four options, so one switch on the view id decides
 * which stored listener to forward to.
 */
public class QuickOptionDialog extends Dialog implements
        android.view.View.OnClickListener {
    /**
     * Optional per-option callbacks; a null one means a tap on that option only closes the dialog.
     */
    private View.OnClickListener firstListener;
    private View.OnClickListener secondListener;
    private View.OnClickListener thirdListener;
    private View.OnClickListener fourthListener;
    private String uri;
    private TextView mFirst;
    private TextView mSecond;
    private TextView mThird;
    private TextView mFourth;
    /**
     * Separator that belongs to the fourth option; it is hidden and shown together with that
     * option in setBlockNum.
     */
    private View mFourthLine;

    /**
     * Builds the views with a given theme; outside code reaches it only through the public
     * constructor, which always passes the quick option style.
     */
    @SuppressLint("InflateParams")
    private QuickOptionDialog(Context context, int theme) {
        super(context, theme);
        View contentView = getLayoutInflater().inflate(
                R.layout.small_tree_choose_pic, null);
        mFirst = contentView.findViewById(R.id.first);
        mFirst.setOnClickListener(this);
        mSecond = contentView.findViewById(R.id.second);
        mSecond.setOnClickListener(this);
        mThird = contentView.findViewById(R.id.third);
        mThird.setOnClickListener(this);
        mFourth = contentView.findViewById(R.id.fourth);
        mFourth.setOnClickListener(this);
        mFourthLine = contentView.findViewById(R.id.fourth_line);
        // Must come before setContentView below, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A touch that reaches the root view rather than an option closes the dialog, and
        // returning true consumes the event.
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
     * The uri argument is only stored in a field.
     */
    public QuickOptionDialog(Context context, String uri) {
        this(context, R.style.quick_option_dialog);
        this.uri = uri;
    }

    /**
     * Window gravity and width are set here rather than in the constructor, and the width is
     * copied from the default display, so the dialog spans the whole screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取窗口的参数
        p.width = d.getWidth(); // 宽度为屏幕宽度
        getWindow().setAttributes(p); // 设置生效
    }

    /**
     * Forwards the clicked view to the listener matching its id, then closes the dialog whether or
     * not a listener was set.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.first:
                if (firstListener != null) {
                    firstListener.onClick(view);
                }
                break;
            case R.id.second:
                if (secondListener != null) {
                    secondListener.onClick(view);
                }
                break;
            case R.id.third:
                if (thirdListener != null) {
                    thirdListener.onClick(view);
                }
                break;
            case R.id.fourth:
                if (fourthListener != null) {
                    fourthListener.onClick(view);
                }
                break;
            default:
                break;
        }
        // Runs after the forwarded listener, so that listener still sees the dialog open.
        dismiss();
    }

    /*
     * 设置第一个显示文字
     */
    public void setFirstText(String string) {
        mFirst.setText(string);
    }

    /*
     * 设置第二个显示文字
     */
    public void setSecondText(String string) {
        mSecond.setText(string);
    }

    /*
     * 设置第三个显示文字
     */
    public void setThirdText(String string) {
        mThird.setText(string);
    }

    /*
     * 设置第四个显示文字
     */
    public void setFourthText(String string) {
        mFourth.setText(string);
    }

    /*
     * 设置字体颜色
     */
    public void setTextColor(int num, int color) {
        // num is 1-based: 1 to 4 pick an option, and any other value changes nothing.
        switch (num) {
            case 1:
                mFirst.setTextColor(color);
                break;

            case 2:
                mSecond.setTextColor(color);
                break;

            case 3:
                mThird.setTextColor(color);
                break;

            case 4:
                mFourth.setTextColor(color);
                break;
            default:
                break;
        }
    }

    /*
     * 设置要展示的块数
     */
    public void setBlockNum(int blockNum) {
        // 1 hides the second and third options, 2 hides the third, 3 hides the fourth and its
        // line, and 4 shows the fourth and its line again. Other values do nothing, and the second
        // and third options are never made visible again here, so reducing and then increasing the
        // count leaves them hidden.
        if (blockNum == 1) {
            mSecond.setVisibility(View.GONE);
            mThird.setVisibility(View.GONE);
        } else if (blockNum == 2) {
            mThird.setVisibility(View.GONE);
        } else if (blockNum == 3) {
            mFourth.setVisibility(View.GONE);
            mFourthLine.setVisibility(View.GONE);
        } else if (blockNum == 4) {
            mFourth.setVisibility(View.VISIBLE);
            mFourthLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 第一个模块的点击事件
     */
    public void setFirstClickListener(android.view.View.OnClickListener listener) {
        // Replaces any earlier listener; passing null makes taps on this option just dismiss.
        firstListener = listener;
    }

    /**
     * 第二个模块的点击事件
     */
    public void setSecondClickListener(android.view.View.OnClickListener listener) {
        secondListener = listener;
    }

    /**
     * 第三个模块的点击事件
     */
    public void setThirdClickListener(android.view.View.OnClickListener listener) {
        thirdListener = listener;
    }

    /**
     * 第四个模块的点击事件
     */
    public void setFourthClickListener(android.view.View.OnClickListener listener) {
        fourthListener = listener;
    }
}
