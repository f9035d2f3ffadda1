/*
 * A small builder for a centered dialog with a title, a message and one button that closes it.
 * Create it with a Context, call builder() first because every setter uses the views and the
 * Dialog created there, then chain setTitle, setMsg and setCancelable, and finish with show().
 * show() makes visible only the parts that were set and links the button to dismiss. The dialog
 * cannot be closed by touching outside it.
 */
package com.ralnoto.wisdomtree.authenticate;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;

public class CenterAlertDialog {

    private Context context;
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView txt_title;
    private TextView txt_msg;
    private TextView btn_pos;
    private Display display;
    private boolean showTitle = false;
    private boolean showMsg = false;

    public CenterAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Title and message start hidden and stay hidden unless a setter is called. The card width is
     * 85% of the display width, so a 1080 px wide screen gives (int)(1080 × 0.85) = 918 px.
     */
    public CenterAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.center_view_alertdialog, null);
        lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_title.setVisibility(View.GONE);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        txt_msg.setVisibility(View.GONE);
        btn_pos = (TextView) view.findViewById(R.id.btn_pos);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public CenterAlertDialog setTitle(String title) {
        showTitle = true;
        // Only the empty string is replaced with placeholder text; any other value is shown as
        // given.
        if ("".equals(title)) {
            txt_title.setText("标题");
        } else {
            txt_title.setText(title);
        }
        return this;
    }

    public CenterAlertDialog setMsg(String msg) {
        showMsg = true;
        if ("".equals(msg)) {
            txt_msg.setText("内容");
        } else {
            txt_msg.setText(msg);
        }
        return this;
    }

    public CenterAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    private void setLayout() {
        // When neither a title nor a message was set, a default title text is shown so the dialog
        // is not empty.
        if (!showTitle && !showMsg) {
            txt_title.setText("温馨提示");
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showTitle) {
            txt_title.setVisibility(View.VISIBLE);
        }
        if (showMsg) {
            txt_msg.setVisibility(View.VISIBLE);
        }
        // The single button only dismisses the dialog; callers get no click callback.
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    public void show() {
        setLayout();
        dialog.show();
    }
}
