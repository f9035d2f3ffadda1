/*
 * Builds a drop-down PopupWindow that lists the given strings in one of two modes, fixed by the
 * constructor flag. Checked mode keeps one row highlighted and reports changes; click mode
 * highlights a row while it is pressed and reports the click. show builds the window on its first
 * call and reuses it afterwards, and the row listeners close it through the shared popupWindow
 * field. Each row is tagged with its index, which is the value the callbacks receive.
 */
package com.ralnoto.wisdomtree.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralnoto.wisdomtree.R;
import com.ralnoto.wisdomtree.utils.DisplayUtil;

public class PupWindowView {

    private PopupWindow popupWindow;
    private OnItemClickListener itemClickListener;
    private OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener checkedListener;
    private View.OnTouchListener clickListener;
    private Context context;
    private int width;
    /**
     * The row currently highlighted in checked mode; it is set to the first row while the window
     * is built.
     */
    private View checkedView;
    private boolean style;//true==选择，false==点击
    private String[] strs;

    /**
     * width is given in dp and converted to pixels once here; strs is only read when show first
     * builds the window.
     */
    public PupWindowView(Context context, String[] strs, int width, boolean stype) {
        this.context = context;
        this.width = DisplayUtil.dip2px(context, width);
        this.style = stype;
        this.strs = strs;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int p);

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(View v, int p);

    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }


    //选择模式
    private PopupWindow makeCheckedPopupWindow() {
        PopupWindow window;
        checkedListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Choosing the row that is already checked only closes the window. Otherwise the
                // listener is told first, and then the old and new rows swap their styles.
                if (v != checkedView) {
                    if (checkedChangeListener != null) {
                        // The tag is the row index set in the build loop; for example, 2 for the
                        // third string.
                        checkedChangeListener.onCheckedChange(v, (int) v.getTag());
                    }
                    LinearLayout pv = (LinearLayout) checkedView.findViewById(R.id.pv);
                    View view = checkedView.findViewById(R.id.view);
                    TextView tv = (TextView) checkedView.findViewById(R.id.tv);
                    pv.setBackgroundResource(R.color.transparent);
                    view.setVisibility(View.INVISIBLE);
                    tv.setTextColor(Color.WHITE);
                    LinearLayout newPv = (LinearLayout) v.findViewById(R.id.pv);
                    View newView = v.findViewById(R.id.view);
                    TextView newTv = (TextView) v.findViewById(R.id.tv);
                    newPv.setBackgroundResource(R.color.white);
                    newView.setVisibility(View.VISIBLE);
                    newTv.setTextColor(Color.RED);
                    checkedView = v;
                }
                popupWindow.dismiss();
            }
        };
        View view = View.inflate(context, R.layout.pw_menu_dialog, null);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);

        for (int i = 0; i < strs.length; i++) {
            View item = View.inflate(context, R.layout.pw_menu_dialog_item, null);
            LinearLayout pv = (LinearLayout) item.findViewById(R.id.pv);
            View iv = item.findViewById(R.id.view);
            TextView tv = (TextView) item.findViewById(R.id.tv);
            tv.setText(strs[i]);
            // Row 0 starts checked and its indicator keeps its layout visibility, while every
            // other row hides its own indicator.
            if (i == 0) {
                checkedView = item;
                pv.setBackgroundResource(R.color.white);
                tv.setTextColor(Color.RED);
            } else {
                pv.setBackgroundResource(R.color.transparent);
                iv.setVisibility(View.INVISIBLE);
                tv.setTextColor(Color.WHITE);
            }
            // The last row hides its divider line.
            if (i == strs.length - 1) {
                item.findViewById(R.id.line).setVisibility(View.INVISIBLE);
            }
            item.setTag(i);
            item.setOnClickListener(checkedListener);
            ll.addView(item);
        }
        // With more than 8 rows the height is fixed at 350dp; 8 or fewer rows wrap their content.
        if (strs.length > 8) {
            window = new PopupWindow(view, width, DisplayUtil.dip2px(context, 350));
        } else {
            window = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // With a background set and focus and outside touch enabled, a tap outside the window
        // closes it.
        window.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }

    //点击模式
    private PopupWindow makeClickPopupWindow() {
        PopupWindow window;
        clickListener = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touched view is the row itself, so its pv child shows the pressed colour.
                View pv = v.findViewById(R.id.pv);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pv.setBackgroundResource(R.color.text_color6);
                        break;
                    // Lifting the finger restores the background, reports the row index from the
                    // tag and closes the window.
                    case MotionEvent.ACTION_UP:
                        pv.setBackgroundResource(R.color.transparent);
                        if (null != itemClickListener) {
                            itemClickListener.onItemClick(v, (int) v.getTag());
                        }
                        popupWindow.dismiss();
                        break;
                    // A cancelled gesture only restores the background and sends no callback.
                    case MotionEvent.ACTION_CANCEL:
                        pv.setBackgroundResource(R.color.transparent);
                        break;
                    default:
                        break;
                }
                // Consuming every event keeps the row receiving the rest of the gesture, including
                // ACTION_UP.
                return true;
            }
        };
        View view = View.inflate(context, R.layout.pw_menu_dialog, null);
        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        for (int i = 0; i < strs.length; i++) {
            View item = View.inflate(context, R.layout.pw_menu_dialog_item, null);
            View iv = item.findViewById(R.id.view);
            // Click mode hides the indicator completely and centres the text.
            iv.setVisibility(View.GONE);
            LinearLayout pv = (LinearLayout) item.findViewById(R.id.pv);
            pv.setGravity(Gravity.CENTER);
            pv.setBackgroundResource(R.color.transparent);
            TextView tv = (TextView) item.findViewById(R.id.tv);
            tv.setTextColor(Color.WHITE);
            tv.setText(strs[i]);
            if (i == strs.length - 1) {
                item.findViewById(R.id.line).setVisibility(View.INVISIBLE);
            }
            item.setTag(i);
            item.setOnTouchListener(clickListener);
            ll.addView(item);
        }
        if (strs.length > 8) {
            window = new PopupWindow(view, width, DisplayUtil.dip2px(context, 350));
        } else {
            window = new PopupWindow(view, width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        window.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
        window.setFocusable(true);
        window.setTouchable(true);
        window.setOutsideTouchable(true);
        return window;
    }

    public void show(View anchor, int xoff, int yoff) {
        // The window is built once, so strs and the mode are read only on the first call.
        if (popupWindow == null) {
            if (style) {
                popupWindow = makeCheckedPopupWindow();
            } else {
                popupWindow = makeClickPopupWindow();
            }
        }
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }
}
