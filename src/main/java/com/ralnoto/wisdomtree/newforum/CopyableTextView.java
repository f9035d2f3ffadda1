/*
 * A TextView that greys its background on long press and shows a small popup just above its
 * centre. Tapping that popup closes it and copies the whole text to the clipboard. The popup and
 * its content view are built once in init and reused by both listeners. The dismiss listener
 * restores the transparent background however the popup closes.
 */
package com.ralnoto.wisdomtree.newforum;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

/**
 * 长按有复制按钮的TextView
 */
public class CopyableTextView extends TextView {

    private View mBackGround;
    private PopupWindow mCopyPopupWindow;

    public CopyableTextView(Context context) {
        this(context, null);
    }

    public CopyableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CopyableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflated without a parent so it can serve as the popup's content view.
        mBackGround = LayoutInflater.from(getContext()).inflate(R.layout.layout_forum_comment_del, null, false);
        mCopyPopupWindow = new PopupWindow(mBackGround, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT); // 新建PopupWindow对象
        // 给PopupWindow设置透明背景，否则点击外面的控件，如listView, PopupWindow不会消失。
        mCopyPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 获取焦点，点击PopupWindow外面时PopupWindow消失。
        mCopyPopupWindow.setFocusable(true);
        mCopyPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        mCopyPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from an outside touch or from the copy tap, so
                // the grey highlight never outlasts the popup.
                setBackgroundColor(Color.TRANSPARENT);
            }
        });

        setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                CopyableTextView.this.getHeight();
                int width = CopyableTextView.this.getWidth();
                int[] locationOnScreen = new int[2];
                CopyableTextView.this.getLocationOnScreen(locationOnScreen);
                // A long press while the popup is already showing does nothing, but it still
                // consumes the event.
                if (!mCopyPopupWindow.isShowing()) {
                    setBackgroundColor(Color.parseColor("#efefef"));
                    int popupWid = 34, popupHeight = 30;
                    // Centres a 34dp-wide popup on the view. With the view at screen x 40, 600 px
                    // wide and density 2, x is 40 + 300 - 34 = 306. A negative result is clamped
                    // to 0 in the call below.
                    int x = (int) (locationOnScreen[0] + width/2 - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popupWid/2, getContext().getResources().getDisplayMetrics()));
                    // Lifts the popup 15dp above the view's top edge, so with a top of 500 px and
                    // density 2, y is 470.
                    int y = (int) (locationOnScreen[1] - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, popupHeight/2, getContext().getResources().getDisplayMetrics()));
                    mCopyPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x > 0 ? x : 0, y );
                }
                return true; //true不执行短按点击事件,false执行短按
            }
        });

        mBackGround.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCopyPopupWindow.isShowing()) {
                    mCopyPopupWindow.dismiss();
                }
                if (getText() != null) {
                    String copyText = getText().toString();
                    ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the full text, not a selection, as plain text with no label.
                    ClipData clipData = ClipData.newPlainText(null, copyText);
                    clipboardManager.setPrimaryClip(clipData);
                }
            }
        });
    }
}
