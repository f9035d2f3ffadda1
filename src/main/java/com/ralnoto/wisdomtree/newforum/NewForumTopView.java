/*
 * Title bar inflated into itself, with a back button on the left, an image button on the right and
 * two centre titles. Setters change the titles and the right button. Both buttons route to
 * onClick, which hands the click to a registered listener. With no listener, the left button
 * finishes the host Activity and hides the keyboard, and the right button does nothing.
 */
package com.ralnoto.wisdomtree.newforum;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class NewForumTopView extends LinearLayout implements View.OnClickListener {
    private TextView mTextView1, mTextView2;
    private ImageButton mRightButton;
    private OnClickListener listener;
    private OnClickListener rightBtnListener;

    public NewForumTopView(Context context) {
        this(context, null);
    }


    public NewForumTopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the child views exist before any setter runs.
     */
    public NewForumTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Attaching to this layout (true) makes the bar's children part of this view.
        View view = LayoutInflater.from(context).inflate(R.layout.new_forum_top_layout, this, true);
        ImageButton mImageButton = (ImageButton) view.findViewById(R.id.leftBtn);
        mRightButton = (ImageButton) view.findViewById(R.id.rightBtn);
        mTextView1 = (TextView) view.findViewById(R.id.centerTv1);
        mTextView2 = (TextView) view.findViewById(R.id.centerTv2);
        mImageButton.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
    }

    /**
     * A non-null title only sets the text and does not restore visibility, so a title hidden by an
     * earlier null call stays hidden.
     */
    public void setFirstTitle(String string) {
        if (string == null) {
            mTextView1.setVisibility(GONE);
        } else {
            mTextView1.setText(string);
        }
    }

    public void setSubTitle(String string) {
        if (string == null) {
            mTextView2.setVisibility(GONE);
        } else {
            mTextView2.setText(string);
        }
    }

    /**
     * Uses INVISIBLE, which keeps the subtitle's space, unlike the GONE used by setSubTitle. The
     * null check just returns when the view is missing.
     */
    public void setSubTitleVisible(boolean b) {
        if (mTextView2 == null) {
            return;
        }
        if (b) {
            mTextView2.setVisibility(View.VISIBLE);
        } else {
            mTextView2.setVisibility(View.INVISIBLE);
        }
    }

    public void setRightButtonVisibile(boolean b) {
        if (b) {
            mRightButton.setVisibility(View.VISIBLE);

        } else {
            mRightButton.setVisibility(View.GONE);
        }
    }

    public ImageButton getRightButton() {
        return mRightButton != null ? mRightButton : null;
    }

    public void setRightButtonDrawable(int resourseId) {
        mRightButton.setImageResource(resourseId);
    }

    public void setLeftButtonListener(OnClickListener listener) {
        this.listener = listener;
    }

    public void setRightButtonListener(OnClickListener rightButtonOnClickListener) {
        this.rightBtnListener = rightButtonOnClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Without a listener, the view's context must be an Activity; it is finished first and
            // the soft keyboard hidden after. Any exception while hiding, such as when no view has
            // focus, is swallowed.
            case R.id.leftBtn:
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    ((Activity) getContext()).finish();
                    // 关闭系统输入法
                    try {
                        InputMethodManager imm = (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(((Activity) getContext())
                                .getCurrentFocus().getWindowToken(), 0);
                    } catch (Exception e) {
                    }
                }
                break;
            case R.id.rightBtn:
                // The right button does nothing unless a listener has been set.
                if (rightBtnListener != null) {
                    rightBtnListener.onClick(v);
                }
                break;
            default:
                break;
        }
    }
}
